/*
 * Shows the privacy text as HTML with clickable links, under a toolbar title, on a background
 * passed in by the launching intent. onCreate applies the app language and theme before building
 * the view. onConfigurationChanged applies the language again and rebuilds the same view, so the
 * text follows the current locale after a configuration change.
 */
package de.valsania.android.imprint;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;

import de.valsania.android.Constants;
import de.valsania.android.R;
import de.valsania.android.calculations.Enums;
import de.valsania.android.calculations.LanguageHelper;

public class ActivityPrivacy extends AppCompatActivity {

    /**
     * Defaults to the backwater mipmap and is replaced by the "background" extra when the intent
     * carries one. Depending on the theme, the value is used either as a drawable resource id or
     * as a color int.
     */
    private int background = R.mipmap.backwater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Configuration config = new LanguageHelper().setLanguage(getApplicationContext());
        getResources().updateConfiguration(config, null);
        // The theme is set before populateViewForOrientation calls setContentView, because views
        // inflated earlier would not pick it up.
        setTheme(Constants.DARK_THEME ? R.style.Theme_App_Dark : R.style.Theme_App_Light);

        if (getIntent().hasExtra("background"))
            background = getIntent().getIntExtra("background", R.mipmap.backwater);

        populateViewForOrientation();
    }

    private void populateViewForOrientation() {
        setContentView(R.layout.activity_privacy);
        ((TextView) findViewById(R.id.toolbarTxt)).setText(getString(R.string.privacy_title));
        // With the dark or light theme the value is treated as a drawable resource id. With any
        // other theme the same int is applied as a raw color.
        if (Constants.THEME == Enums.Themes.dark || Constants.THEME == Enums.Themes.light)
            findViewById(R.id.elementBackground).setBackgroundResource(background);
        else
            findViewById(R.id.elementBackground).setBackgroundColor(background);
        TextView txtPrivacy = findViewById(R.id.txtPrivacy);
        txtPrivacy.setText(HtmlCompat.fromHtml(getString(R.string.privacy), HtmlCompat.FROM_HTML_MODE_LEGACY));
        // Without LinkMovementMethod the links in the HTML text would show but not respond to
        // taps.
        txtPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onConfigurationChanged(Configuration customConfig) {
        super.onConfigurationChanged(customConfig);
        Configuration config = new LanguageHelper().setLanguage(getApplicationContext());
        getResources().updateConfiguration(config, null);
        populateViewForOrientation();
    }
}
