/*
 * Picks the app language from the stored "language" preference, or from the device language when
 * none is stored. setLanguage then applies it: it sets the JVM default locale, updates the base
 * resources and stores a configured context and the language in ActivityMain's static fields.
 * getLanguage only reads the choice and returns its abbreviation.
 */
package de.valsania.android.calculations;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import androidx.preference.PreferenceManager;

import de.valsania.android.activities.ActivityMain;

import java.util.Locale;

public class LanguageHelper {

    public Configuration setLanguage(Context baseContext) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(baseContext);
        Enums.Language language = sharedPreferences.contains("language") ?
                Functions.getLanguageByValue(sharedPreferences.getInt("language", 0))
                : Functions.getLanguageByString(Locale.getDefault().getLanguage());
        Locale locale = new Locale(language.getLang().getLanguage(), language.getCountry().getCountry());
        // Once the default locale is changed, a later getLanguage with no stored preference reads
        // this language back.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.setLocale(locale);
        baseContext.getResources().updateConfiguration(config, null);
        // Screens that read ActivityMain.CONTEXT get resources in the chosen language.
        ActivityMain.CONTEXT = baseContext.createConfigurationContext(config);
        ActivityMain.LANG = language;
        return config;
    }

    public static String getLanguage(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Enums.Language language = sharedPreferences.contains("language") ?
                Functions.getLanguageByValue(sharedPreferences.getInt("language", 0))
                : Functions.getLanguageByString(Locale.getDefault().getLanguage());
        return language.getAbbrev();
    }
}
