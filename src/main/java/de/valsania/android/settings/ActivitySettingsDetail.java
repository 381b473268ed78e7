/*
 * Shows one settings group chosen by the "settings_key" extra: a title from that string id, an
 * optional HTML description, and a list of options. For most keys, getItemsForKey builds one
 * ItemSettings per enum constant and marks the one that matches the stored preference.
 * AdapterDetailsItem then saves the option the user taps. The bio_for_widget key instead lists the
 * stored biorhythms; tapping one saves its id and returns to the main activity's settings. After a
 * configuration change the language is re-applied and setContent runs again.
 */
package de.valsania.android.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.valsania.android.Constants;
import de.valsania.android.R;
import de.valsania.android.activities.ActivityMain;
import de.valsania.android.biorhythm.AdapterBiorhythmDialogList;
import de.valsania.android.biorhythm.BioPreferences;
import de.valsania.android.biorhythm.BiorhythmObject;
import de.valsania.android.calculations.Enums;
import de.valsania.android.calculations.Functions;
import de.valsania.android.calculations.LanguageHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Activity of Preferences
 */
public class ActivitySettingsDetail extends AppCompatActivity {

    /**
     * settingsKey is a string resource id, used both as the title and for the Keys lookup. It
     * stays 0 when the extra is absent.
     */
    private int settingsKey = 0, background = 0;
    private Context context;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        setTheme(Constants.DARK_THEME ? R.style.Theme_App_Dark : R.style.Theme_App_Light);

        if(getIntent().hasExtra("settings_key")) {
            settingsKey = getIntent().getIntExtra("settings_key", 0);
        }
        if(getIntent().hasExtra("background")) {
            // Because hasExtra is checked first, the drawable default applies only when the extra
            // is present but not an int.
            background = getIntent().getIntExtra("background", R.mipmap.backwater);
        }
        prefs  = PreferenceManager.getDefaultSharedPreferences(context);

        setContent();
    }

    private void setContent(){
        // Maps the resource id to a KEY. The description, item list and widget branch below all
        // read from this result.
        Keys.KEY key = Keys.getKeyByValue(settingsKey);

        setContentView(R.layout.activity_settings_detail);

        // Header
        TextView textTitel = findViewById(R.id.toolbarTxt);
        // The key is itself a string resource, so the title is its text.
        String title = getString(settingsKey);
        textTitel.setText(title);

        // Dark and light themes pass a drawable resource id as background. Any other theme passes
        // a color int.
        if(Constants.THEME == Enums.Themes.dark || Constants.THEME == Enums.Themes.light) {
            findViewById(R.id.elementBackground).setBackgroundResource(background);
        }
        else {
            findViewById(R.id.elementBackground).setBackgroundColor(background);
        }

        // Description
        TextView description = findViewById(R.id.description);
        // Descriptions are optional. An id of 0 or less leaves the description view as inflated.
        if(key.getDescResId() > 0)
            description.setText(HtmlCompat.fromHtml(getString(key.getDescResId()), HtmlCompat.FROM_HTML_MODE_LEGACY));

        AdapterDetailsItem adapter = new AdapterDetailsItem(context, getItemsForKey(key));
        // With no stored language, the adapter is flagged as an initial start. Any choice then
        // restarts the app from Start instead of returning to the settings.
        if(!prefs.contains("language")) adapter.setInitialStart(true);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        if(Keys.KEY.bio_for_widget == key) {
            ArrayList<BiorhythmObject> bioList = BioPreferences.getInstance().getAllBiorhythms(getApplicationContext());
            // The list formats dates with the stored date_format pattern, or "dd.MM.yyyy" if none
            // is set.
            AdapterBiorhythmDialogList biorhythmDialogList = new AdapterBiorhythmDialogList(this, bioList, new SimpleDateFormat(prefs.getString("date_format", "dd.MM.yyyy")), ((object, position) -> {
                // Stores the chosen biorhythm's id under the widget key with apply. It then brings
                // the main activity back with the settings shown, clearing the activities above
                // it.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(Keys.KEY.bio_for_widget.getPrefKey(), object.getId()).apply();
                // Ergebnis an mainActivity weiterreichen
                Intent returnIntent = new Intent(this, ActivityMain.class);
                returnIntent.putExtra("showSettings", true);
                returnIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(returnIntent);
                finish();
            }));
            recyclerView.setAdapter(biorhythmDialogList);
        }
        else recyclerView.setAdapter(adapter);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Configuration config = new LanguageHelper().setLanguage(getApplicationContext());
        getResources().updateConfiguration(config,null);

        setContent();
    }

    /**
     * Builds one row per enum constant for the handled keys. Any other key gets an empty list.
     * Each case reads the stored value with its own default and selects every option equal to it.
     * A stored value that matches no option leaves all rows unselected.
     */
    private ArrayList<ItemSettings> getItemsForKey(Keys.KEY key){

        ArrayList<ItemSettings> result = new ArrayList<>();

        switch (key){

            case language:

                // The stored int is compared with the language's index, not its ordinal.
                int defaultLanguage = prefs.getInt(key.getPrefKey(), 0);
                for (Enums.Language language : Enums.Language.values()) {
                    ItemSettings item = new ItemSettings(key,
                            Functions.getResource(this, language.getAbbrev(), "string"),
                            language.getIndex(),
                            language.getIcon(this));
                    if(language.getIndex() == defaultLanguage) item.setSelected(true);
                    result.add(item);
                }

                // Every item here shares the same key, so the comparator returns 0 for each pair.
                // List.sort is stable, so the languages stay in enum order.
                result.sort((i1, i2) -> i1.getKey().getPrefKey().compareTo(i2.getKey().getPrefKey()) * -1 );

                break;

            case sorting:

                // Sorting is a boolean preference that defaults to true. Each option carries a
                // boolean value, and an option is selected when its value equals the stored flag.
                boolean defaultSortValue = prefs.getBoolean(key.getPrefKey(), true);
                for (Enums.Sorting sorting : Enums.Sorting.values()) {
                    ItemSettings item = new ItemSettings(key,
                            sorting.getStrResID(),
                            sorting.getValue(),
                            sorting.getIcon());
                    item.setSelected(sorting.getValue() == defaultSortValue);
                    result.add(item);
                }
                break;

            case privacy:

                // Privacy is also boolean but defaults to false. The rows get no icon (0).
                boolean defaultPrivacyValue = prefs.getBoolean(key.getPrefKey(), false);
                for (Enums.PrivacyOptions privacy : Enums.PrivacyOptions.values()) {
                    ItemSettings item = new ItemSettings(key,
                            privacy.getStrResID(),
                            privacy.getValue(),
                            0);
                    item.setSelected(privacy.getValue() == defaultPrivacyValue);
                    result.add(item);
                }
                break;

            case meals:

                int defaultMealsOption = prefs.getInt(key.getPrefKey(), 0);
                for (Enums.Meals mealOptions : Enums.Meals.values()) {
                    ItemSettings item = new ItemSettings(key,
                            mealOptions.getStrResID(),
                            mealOptions.getIndex(),
                            mealOptions.getIcon());
                    if(mealOptions.getIndex() == defaultMealsOption) item.setSelected(true);
                    result.add(item);
                }
                break;

            case calc_mode:

                int defaultCalcMode = prefs.getInt(key.getPrefKey(), 0);
                for (Enums.CalculationModes calcMode : Enums.CalculationModes.values()) {
                    ItemSettings item = new ItemSettings(key,
                            calcMode.getNameResID(),
                            calcMode.getIndex(),
                            calcMode.getIconResID());
                    if(calcMode.getIndex() == defaultCalcMode) item.setSelected(true);
                    result.add(item);
                }
                break;

            case bio_mode:

                int defaultBioMode = prefs.getInt(key.getPrefKey(), 0);
                for (Enums.BioMode bioMode : Enums.BioMode.values()) {
                    ItemSettings item = new ItemSettings(key,
                            bioMode.getStrResID(),
                            bioMode.getIndex(),
                            bioMode.getIcon());
                    if(bioMode.getIndex() == defaultBioMode) item.setSelected(true);
                    result.add(item);
                }
                break;

            case start_of_week:

                // Week days and themes store the enum ordinal. Reordering those enums changes what
                // the stored numbers mean. A missing value selects the first constant.
                int defaultWeekDay = prefs.getInt(key.getPrefKey(), 0);
                for(Enums.WeekDay weekDay : Enums.WeekDay.values()){
                    ItemSettings item = new ItemSettings(key,
                            weekDay.getStrResID(),
                            weekDay.ordinal(),
                            0);
                    if(weekDay.ordinal() == defaultWeekDay) item.setSelected(true);
                    result.add(item);
                }

                break;

            case theme:

                // Rows are built for every Themes constant. The default 0 selects the first one.
                int defaultThemeValue = prefs.getInt(key.getPrefKey(), 0);
                for (Enums.Themes theme : Enums.Themes.values()) {
                    ItemSettings item = new ItemSettings(key,
                            theme.getStringResID(),
                            theme.ordinal(),
                            0);
                    if(theme.ordinal() == defaultThemeValue ) item.setSelected(true);
                    result.add(item);
                }
                break;

        }

        return result;
    }
}
