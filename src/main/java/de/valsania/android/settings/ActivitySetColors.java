/*
 * Shows an editable list of color settings grouped under headings and lets the user reset all
 * colors after a confirmation. onCreate needs a nonzero settings_key extra; without it the
 * activity opens the settings view of ActivityMain and finishes. Otherwise it opens the
 * color_preferences store, and setContent builds the view, the list from getSettingsItems and the
 * reset button. setContent runs again after a reset and after a configuration change, so the list
 * is rebuilt with the current colors and language.
 */
package de.valsania.android.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.valsania.android.Constants;
import de.valsania.android.R;
import de.valsania.android.activities.ActivityMain;
import de.valsania.android.calculations.Enums;
import de.valsania.android.calculations.Functions;
import de.valsania.android.calculations.LanguageHelper;
import de.valsania.android.objects.AdapterDefaultItem;
import de.valsania.android.objects.DefaultItem;

import java.util.LinkedList;

public class ActivitySetColors extends AppCompatActivity {

    private Context context;
    private SharedPreferences sharedPrefs;
    /**
     * Passed in by the caller and read in setContent as a color value or as a drawable resource id
     * depending on the theme; it stays 0 when the extra is missing.
     */
    private int background = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        setTheme(Constants.DARK_THEME ? R.style.Theme_App_Dark : R.style.Theme_App_Light);

        int key = 0;
        if(getIntent().hasExtra("settings_key")) {
            key = getIntent().getIntExtra("settings_key", 0);
        }

        if(getIntent().hasExtra("background")) {
            background = getIntent().getIntExtra("background", R.mipmap.backwater);
        }

        if(key != 0) {
            sharedPrefs = getSharedPreferences("color_preferences", MODE_PRIVATE);

            setContent();
        } else {
			Intent intent = new Intent(this, ActivityMain.class);
			intent.putExtra("showSettings", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(intent);
			finish();
        }
    }

    /**
     * Turns each int array of Constants.settingColorItems into list items: element 0 is a string
     * resource for a heading, and every later element is an index into Keys.COLOR_KEY.values()
     * that becomes a color row holding its current value from sharedPrefs. An array of a heading
     * followed by 2 and 5 adds one heading, then the color keys at positions 2 and 5.
     */
    private LinkedList<DefaultItem> getSettingsItems() {
        // Runs before the loop so Constants.settingColorItems is filled when it is read.
        Constants.buildColorItems();
        final LinkedList<DefaultItem> items = new LinkedList<>();
        for(int[] array : Constants.settingColorItems) {
            for(int j = 0; j < array.length; j++) {
                if(j == 0) {
                    items.add(new DefaultItem(getString(array[j])));
                } else {
                    final Keys.COLOR_KEY key = Keys.COLOR_KEY.values()[array[j]];
                    items.add(new ItemColor(key, getString(key.getName()), key.getColor(sharedPrefs)));
                }
            }
        }

        return items;
    }

    private void setContent() {
        setContentView(R.layout.activity_set_biorhythmcolors);

        ((TextView) findViewById(R.id.toolbarTxt)).setText(getString(R.string.colors));

        // Themes other than dark and light treat the background extra as a color; the two base
        // themes treat it as a drawable resource.
        if(Constants.THEME != Enums.Themes.dark && Constants.THEME != Enums.Themes.light) {
            findViewById(R.id.elementBackground).setBackgroundColor(background);
        } else {
            findViewById(R.id.elementBackground).setBackgroundResource(background);
		}

        final RecyclerView rv = findViewById(R.id.recyclerView);
        rv.setLayoutManager(new LinearLayoutManager(context));

        AdapterDefaultItem adapter = new AdapterDefaultItem(this, getSettingsItems());
        rv.setAdapter(adapter);

        findViewById(R.id.btn_reset_colors).setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.confirm);
            builder.setMessage(R.string.reset_all_colors);
            builder.setCancelable(true);
            // Confirming rewrites the stored colors and then rebuilds the whole view, so the list
            // shows the reset values instead of the old ones.
            builder.setPositiveButton(R.string.YES, (dialog, which) -> {
                Functions.setColors(context);
                setContent();
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        });
    }

    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// language settings changed
		final LanguageHelper languageHelper = new LanguageHelper();
		final Configuration languageConfig = languageHelper.setLanguage(getApplicationContext());
		//noinspection deprecation
		getResources().updateConfiguration(languageConfig, null);

		// reload views
		setContent();
	}
}
