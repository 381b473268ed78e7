/*
 * Catalogue of setting identifiers. KEY ties each setting to its title and description resources,
 * value data type, icon and the SharedPreferences key it is stored under. COLOR_KEY lists the
 * color slots and reads each one as a hex string from a SharedPreferences object. DATATYPE labels
 * value types, and getKeyByValue maps a title resource ID back to its KEY, the ID that
 * HolderItemSettings passes in its intent extras.
 */
package de.valsania.android.settings;

import android.content.SharedPreferences;
import android.graphics.Color;

import de.valsania.android.R;
import de.valsania.android.calculations.Enums;

public class Keys {
    public static final String COLOR_PREFS = "color_preferences";
    public static final String BIO_PREFS = "biorhythms";
    public static final String ALLBIORHTMS = "biorhythm";

    public enum KEY {
        /**
         * Argument order is title, description (0 where there is none), data type, icon, then
         * preference key; several preference keys come from Enums.PREF_KEYS rather than literals.
         */
        language(R.string.language, 0, DATATYPE.tInteger, R.drawable.ic_language, "language"),
        location(R.string.location, R.string.desc_location, DATATYPE.tPoint, R.drawable.ic_location, "location"),
        meals(R.string.meals, R.string.desc_meals, DATATYPE.tInteger, R.drawable.ic_meal, "meals"),
        bio_mode(R.string.bio_mode, 0, DATATYPE.tInteger, R.drawable.ic_biorhythm, "bio_mode"),
        colors(R.string.colors, 0, DATATYPE.tBoolean, R.drawable.ic_colors, Enums.PREF_KEYS.Colors.getKey()),
        date_format(R.string.date_format, 0, DATATYPE.tString, R.drawable.ic_settings_dateformat, Enums.PREF_KEYS.DateFormat.getKey()),
        time_format(R.string.time_format, 0, DATATYPE.tString, R.drawable.ic_settings_timeformat, Enums.PREF_KEYS.TimeFormat.getKey()),
        start_of_week(R.string.start_of_week, 0, DATATYPE.tInteger, R.drawable.ic_settings_calendar, Enums.PREF_KEYS.StartOfWeek.getKey()),
        bio_for_widget(R.string.bio_for_widget, 0, DATATYPE.tInteger, R.drawable.ic_widget, "bio_for_widget"),
        calc_mode(R.string.calc_mode, R.string.desc_calc_mode, DATATYPE.tInteger, R.drawable.ic_calc_mode, Enums.PREF_KEYS.CalculationMode.getKey()),
        theme(R.string.theme, R.string.desc_theme, DATATYPE.tInteger, R.drawable.ic_theme, Enums.PREF_KEYS.Theme.getKey()),
        sorting(R.string.sorting, 0, DATATYPE.tBoolean, R.drawable.ic_sorting, Enums.PREF_KEYS.Sorting.getKey()), //false = alphabetical; true = by rating
        show_description(R.string.show_description, 0, DATATYPE.tBoolean, R.drawable.ic_description, Enums.PREF_KEYS.ShowDescription.getKey()),
        bio_in_daily(R.string.biorhythm_in_dailyview, 0, DATATYPE.tBoolean, R.drawable.ic_biorhythm, Enums.PREF_KEYS.ShowBioInDaily.getKey()),
        privacy(R.string.privacy_analytics, R.string.desc_privacy, DATATYPE.tBoolean, R.drawable.ic_privacy, Enums.PREF_KEYS.Privacy.getKey())
        ;


        private final int icon;
        private final int titleResId;
        /**
         * 0 marks a key without a description, since 0 is never a valid Android resource ID.
         */
        private final int descResId;
        private final DATATYPE datatype;
        private final String prefKey;

        KEY(int titleResId, int descResId, DATATYPE datatype, int iconResId, String preferenceKey) {
            this.icon = iconResId;
            this.titleResId = titleResId;
            this.descResId = descResId;
            this.datatype = datatype;
            this.prefKey = preferenceKey;
        }

        public int getTitleResId() {
            return titleResId;
        }

        public DATATYPE getDatatype() {
            return datatype;
        }

        public int getIcon() {
            return icon;
        }

        public String getPrefKey() {
            return prefKey;
        }

        public int getDescResId() {
            return descResId;
        }
    }

    public enum COLOR_KEY {
        rating_positive(R.string.rating_positive),
        rating_neutral(R.string.rating_neutral),
        rating_negative(R.string.rating_negative),
        /**
         * Titles repeat between the _1 and _2 sets, so getName cannot tell them apart; only the
         * constant name, which getColor uses, is unique.
         */
        body_1(R.string.body),
        spirit_1(R.string.mind),
        soul_1(R.string.soul),
        average_1(R.string.average),
        mental_1(R.string.mental),
        intuition_1(R.string.intuition),
        awareness_1(R.string.awareness),
        esthetic_1(R.string.esthetic),
        body_2(R.string.body),
        spirit_2(R.string.mind),
        soul_2(R.string.soul),
        average_2(R.string.average),
        mental_2(R.string.mental),
        intuition_2(R.string.intuition),
        awareness_2(R.string.awareness),
        esthetic_2(R.string.esthetic);


        private final int stringResID;

        COLOR_KEY(int stringResID) {
            this.stringResID = stringResID;
        }

        public int getColor(SharedPreferences settings) {
            // String concatenation calls toString, which for this enum returns the constant name,
            // so body_2 reads "color_body_2".
            String uniqueID = "color_" + this;
            // A missing entry yields null, and Color.parseColor has no default to fall back on, so
            // the entry must already exist; it accepts forms such as "#RRGGBB" and "#AARRGGBB".
            String hexColor = settings.getString(uniqueID, null);
            return Color.parseColor(hexColor);
        }

        public int getName() {
            return this.stringResID;
        }
    }

    public enum DATATYPE {
        tString, tInteger, tDouble, tBoolean, tPoint
    }

    /**
     * Scans in declaration order and returns the first KEY with that title ID, or null when none
     * matches, so callers must handle null.
     */
    public static KEY getKeyByValue(int titleResId) {
        KEY[] keys = KEY.values();
        for(KEY key : keys) {
            if(key.getTitleResId() == titleResId) return key;
        }
        return null;
    }
}
