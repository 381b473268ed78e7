/*
 * Lets the user choose a 24-hour or 12-hour hour pattern and whether hours show a leading zero,
 * and stores both in the default shared preferences. onCreate reads the settings key and the
 * background from the intent. A nonzero key opens the editor and builds the screen; a zero key
 * sends the user back to the main activity's settings. The leading-zero checkbox commits its flag
 * at once, while the hour choice stays in time_pattern until onDestroy writes it. Leaving the
 * screen, including through onDestroy, starts the main activity with the settings shown.
 */
package de.valsania.android.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import de.valsania.android.Constants;
import de.valsania.android.R;
import de.valsania.android.activities.ActivityMain;
import de.valsania.android.calculations.Enums;
import de.valsania.android.calculations.LanguageHelper;

/**
 * Activity of Change Time Format<p>
 * <p>
 * Ändern des Zeitformats
 * HH:mm           (0-23:00-59)
 * KK:mm a         (0-11:00-59 am/pm)
 */
public class ActivitySetTimeFormat extends AppCompatActivity {

    private SharedPreferences sharedPrefs;
    private SharedPreferences.Editor editor;
    /**
     * time_pattern holds a PATTERNS ordinal: 0 for 24-hour, 1 for 12-hour. background is a
     * drawable resource id or a color int, depending on the theme, and is 0 when no extra is
     * passed.
     */
    private int time_pattern, background = 0;
    private boolean showLeadingZero;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Dark oder Light Theme
        setTheme(Constants.DARK_THEME ? R.style.Theme_App_Dark : R.style.Theme_App_Light);

        // Zero means no usable key, and then the screen is not built.
        int settingsKey = 0;
        if(getIntent().hasExtra("settings_key")) {
            settingsKey = getIntent().getIntExtra("settings_key", 0);
        }
        if(getIntent().hasExtra("background")) {
            // Because hasExtra is checked first, this default only applies when the extra is
            // present but not an int.
            background = getIntent().getIntExtra("background", R.mipmap.backwater);
        }

        // The editor exists only on this path. onDestroy tests it for null before saving the
        // pattern.
        if(settingsKey != 0){
            sharedPrefs  = PreferenceManager.getDefaultSharedPreferences(this);
            editor = sharedPrefs.edit();

            setContent();
        }
        else {
            Intent returnIntent = new Intent(this, ActivityMain.class);
            returnIntent.putExtra("showSettings", true);
            returnIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            returnIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(returnIntent);
            finish();
        }
    }

    private void setContent(){
        // Also re-run after a configuration change, so the layout is inflated again and both
        // preferences are read again from storage.
        setContentView(R.layout.activity_set_timeformat);

        // Header
        TextView textTitel = findViewById(R.id.toolbarTxt);
        String title = getString(R.string.time_format);
        textTitel.setText(title);

        // Dark and light themes pass a drawable resource id. Any other theme passes a color int.
        if(Constants.THEME == Enums.Themes.dark || Constants.THEME == Enums.Themes.light) {
            findViewById(R.id.elementBackground).setBackgroundResource(background);
        }
        else {
            findViewById(R.id.elementBackground).setBackgroundColor(background);
        }

        // The stored pattern maps back to an ordinal. Any value containing "H", such as "HH:mm" or
        // "H:mm", means 24-hour. Anything else, such as "K:mm a", means 12-hour.
        time_pattern = getPatternByString(sharedPrefs.getString(Enums.PREF_KEYS.TimeFormat.getKey(), "HH:mm")).ordinal();

        RadioGroup rg_hour_format = findViewById(R.id.rg_hour_format);
        // The listener is attached before the stored button is checked. The setChecked call below
        // therefore fires it and sets time_pattern to the value it already holds.
        rg_hour_format.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rb_hour_0_24_HH) time_pattern = PATTERNS.Hour024.ordinal();
            else if (checkedId == R.id.rb_hour_0_12_KK) time_pattern = PATTERNS.Hour012.ordinal();
        });
        ((RadioButton)findViewById(time_pattern == PATTERNS.Hour024.ordinal() ? R.id.rb_hour_0_24_HH : R.id.rb_hour_0_12_KK)).setChecked(true);

        // Defaults to true when unset, which matches the default "HH:mm" pattern.
        showLeadingZero = sharedPrefs.getBoolean(Enums.PREF_KEYS.TimeLeadingZero.getKey(), true);
        CheckBox chbox_show_leading_zero = findViewById(R.id.chbox_show_leading_zero);
        chbox_show_leading_zero.setChecked(showLeadingZero);
        // Only the unchecked state is relabelled here. A checked box keeps the layout's label
        // until it is toggled.
        if(!showLeadingZero) chbox_show_leading_zero.setText(getString(R.string.NO));
        chbox_show_leading_zero.setOnCheckedChangeListener((buttonView, isChecked) -> {
            showLeadingZero = isChecked;
            if(!isChecked) {
                chbox_show_leading_zero.setText(getString(R.string.NO));
            } else {
                chbox_show_leading_zero.setText(getString(R.string.YES));
            }
            // commit writes synchronously on every toggle, unlike the hour pattern, which waits
            // for onDestroy.
            editor.putBoolean(Enums.PREF_KEYS.TimeLeadingZero.getKey(), showLeadingZero).commit();
        });
    }

    /**
     * Constant order matters: time_pattern stores the ordinal, and onDestroy indexes values() with
     * it.
     */
    enum PATTERNS {
        Hour024("HH:mm"),
        Hour012("KK:mm a");

        private final String pattern;
        PATTERNS(String p) {
            pattern = p;
        }
    }

    /**
     * Only the presence of "H" is tested, so an empty or unknown stored string is read as 12-hour.
     */
    private PATTERNS getPatternByString(String p) {
        if(p.contains("H")) return PATTERNS.Hour024;
        return PATTERNS.Hour012;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The pattern is saved on destroy. Dropping the first letter encodes "no leading zero":
        // "HH:mm" becomes "H:mm" and "KK:mm a" becomes "K:mm a". getPatternByString still reads
        // both variants correctly. Without a settings key there was nothing to edit or save.
        if(editor != null) {
            String pattern = PATTERNS.values()[time_pattern].pattern;
            if(!showLeadingZero) pattern = pattern.substring(1);
            editor.putString(Enums.PREF_KEYS.TimeFormat.getKey(), pattern).commit();
        }

        Intent returnIntent = new Intent(this, ActivityMain.class);
        returnIntent.putExtra("showSettings", true);
        returnIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        returnIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(returnIntent);
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the app language to the resources before the screen is rebuilt in that
        // language.
        Configuration config = new LanguageHelper().setLanguage(getApplicationContext());
        getResources().updateConfiguration(config,null);

        setContent();
    }
}
