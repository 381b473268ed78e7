/*
 * Tracks the installed app's version code in the default shared preferences and runs either
 * first-launch setup or upgrade steps. The constructor reads the package's version code, and
 * writeUpdate compares it with the stored one. If no code is stored, it creates the database and
 * writes default preferences. If the stored code is lower, it is overwritten, and codes below 19
 * also run UpdateV43, whose result is returned; every other path returns true.
 */
package de.valsania.android.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.preference.PreferenceManager;

import de.valsania.android.calculations.DataBase;
import de.valsania.android.calculations.Enums.PREF_KEYS;
import de.valsania.android.calculations.Functions;

public class Version {

    public static final String VERSION_KEY = "version_code";
    /**
     * Stays 0 if the package lookup fails, so writeUpdate then finds no stored code lower than it
     * unless a negative one was saved.
     */
    private int versionCode;
    private final SharedPreferences prefs;
    private final Context context;

    public Version(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        setAppVersion();
    }

    public boolean writeUpdate() {
        boolean success = true;
        SharedPreferences.Editor editor = prefs.edit();
        // A first run is recognised only by the absence of this key, not by its value.
        if (prefs.contains(VERSION_KEY)) {
            int previousAppVersion = getPreviousAppVersion();
            // An equal or higher stored code, as after a downgrade, leaves preferences untouched
            // and returns true.
            if (previousAppVersion < versionCode) {
                // save new version
                editor.putInt(VERSION_KEY, versionCode).apply();
                // The new code is already stored by the line above, so if UpdateV43 reports
                // failure the next launch sees equal codes and does not run it again.
                if (previousAppVersion < 19) {
                    UpdateV43 update = new UpdateV43(context);
                    success = update.doUpdate();
                }
            }
        } else {
            initPreferences(editor);
        }
        return success;
    }

    private void initPreferences(SharedPreferences.Editor editor) {
        // The database is created before any preference is written.
        setDataBase();
        editor.putInt(VERSION_KEY, versionCode);

        // set some preferences to default
        // date and time formats
        editor.putInt(PREF_KEYS.CalculationMode.getKey(), (int) PREF_KEYS.CalculationMode.getDefaultValue()).apply();
        editor.putInt(PREF_KEYS.StartOfWeek.getKey(), (int) PREF_KEYS.StartOfWeek.getDefaultValue());

        editor.putString(PREF_KEYS.DateDivider.getKey(), (String) PREF_KEYS.DateDivider.getDefaultValue());
        editor.putString(PREF_KEYS.DateOrder.getKey(), (String) PREF_KEYS.DateOrder.getDefaultValue());
        editor.putString(PREF_KEYS.DateFormat.getKey(), (String) PREF_KEYS.DateFormat.getDefaultValue());
        editor.putBoolean(PREF_KEYS.DateShowWeekday.getKey(), (boolean) PREF_KEYS.DateShowWeekday.getDefaultValue());
        editor.putBoolean(PREF_KEYS.DateDayBigEndian.getKey(), (boolean) PREF_KEYS.DateDayBigEndian.getDefaultValue());
        editor.putBoolean(PREF_KEYS.DateShowYear.getKey(), (boolean) PREF_KEYS.DateShowYear.getDefaultValue());
        editor.putBoolean(PREF_KEYS.DateYearBigEndian.getKey(), (boolean) PREF_KEYS.DateYearBigEndian.getDefaultValue());
        editor.putInt(PREF_KEYS.DateMonthEndian.getKey(), (int) PREF_KEYS.DateMonthEndian.getDefaultValue());

        editor.putBoolean(PREF_KEYS.TimeLeadingZero.getKey(), (boolean) PREF_KEYS.TimeLeadingZero.getDefaultValue());
        editor.putString(PREF_KEYS.TimeFormat.getKey(), (String) PREF_KEYS.TimeFormat.getDefaultValue());

        // background-colors
        editor.putBoolean(PREF_KEYS.Colors.getKey(), (boolean) PREF_KEYS.Colors.getDefaultValue());
        Functions.setColors(context);

        // location
        editor.putFloat(PREF_KEYS.Latitude.getKey(), (float) PREF_KEYS.Latitude.getDefaultValue());
        editor.putFloat(PREF_KEYS.Longitude.getKey(), (float) PREF_KEYS.Longitude.getDefaultValue());

        editor.commit();
    }

    private void setDataBase() {
        DataBase db = DataBase.getInstance(context);
        db.createDataBase();
        db.close();
    }

    private int getPreviousAppVersion() {
        // The fallback 0 only applies if the key is missing, which writeUpdate rules out before
        // calling this.
        return prefs.getInt(VERSION_KEY, 0);
    }

    private void setAppVersion() {
        try {
            versionCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
