/*
 * Holds the app's fixed choices as enums, each mapping a choice to its string, drawable or colour
 * resources and often to a stored number: an ordinal, an explicit bit or a boolean. Sign and
 * MoonPhase both supply bits for the same match mask. The phases use 1, 2, 4 and 8, and the signs
 * start at 16, so the two never overlap. MoonPhaseComplete steps through the eight phases with
 * explicit switches rather than ordinals. RATING resolves its colours from a SharedPreferences
 * passed in, through Keys.COLOR_KEY.
 */
package de.valsania.android.calculations;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import de.valsania.android.R;
import de.valsania.android.settings.Keys;

import java.util.Locale;

/**
 * The app's enums. The order of constants is stored data (preference ordinals, import key
 * indexes), so new constants go at the end.
 */
public class Enums {

    /**
     * Preference keys with their default values. The ordinal is the "key" of the settings import.
     */
    public enum PREF_KEYS {
        /**
         * The import numbers run from CalculationMode at 0 to Privacy at 21, so inserting a
         * constant shifts the key of every later one.
         */
        CalculationMode("calc_mode", 0),
        /**
         * The default 0 is WeekDay.monday, because the week start is stored as a WeekDay ordinal.
         */
        StartOfWeek("start_of_week", 0),
        DateDivider("date_divider", "."),
        DateOrder("date_order", "DMY"),
        DateFormat("date_format", "dd.MM.yyyy"),
        DateShowWeekday("date_show_weekday", false),
        DateDayBigEndian("date_day_big_endian", true),
        DateShowYear("date_show_year", true),
        DateYearBigEndian("date_year_big_endian", true),
        DateMonthEndian("date_month_endian", 0),
        TimeLeadingZero("time_leading_zero", true),
        TimeFormat("time_format", "HH:mm"),
        Colors("colors", true),
        /**
         * Latitude and Longitude have Float defaults (the f suffix), not Double, so they pair with
         * float-valued preferences.
         */
        Latitude("lat", 48.13743f),
        Longitude("lng", 11.57549f),
        /**
         * The default 0 is Themes.dark, the first constant.
         */
        Theme("theme", 0),
        /**
         * The default true is Sorting.rating, by Sorting's stored boolean.
         */
        Sorting("sorting", true),
        ShowDescription("show_description", false),
        ShowBioInDaily("show_bio_in_daily", false),
        Meals("meals", 0),
        FavoriteActivities("favorite_activities", ""),
        /**
         * Privacy is the last constant, so new keys go after it.
         */
        Privacy("privacy", false);

        private final String key;
        /**
         * The default is boxed from its literal: 0 becomes an Integer, "." a String, false a
         * Boolean and 48.13743f a Float. Its class therefore shows which type each key holds.
         */
        private final Object defaultValue;

        PREF_KEYS(String key, Object defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        /**
         * This is the SharedPreferences key. After a rename, a value saved under the old key is no
         * longer found.
         */
        public String getKey() {
            return key;
        }

        public Object getDefaultValue() {
            return defaultValue;
        }
    }

    /**
     * Stored as ordinal under PREF_KEYS.Theme.
     */
    public enum Themes {
        /**
         * ActivityAddBiorhythm treats dark and light as image backgrounds and the two blank themes
         * as plain colours.
         */
        dark(R.string.theme_dark),
        light(R.string.theme_light),
        dark_blank(R.string.theme_dark_blank),
        light_blank(R.string.theme_light_blank);

        private final int stringResID;

        Themes(int stringResID) {
            this.stringResID = stringResID;
        }

        public int getStringResID() {
            return stringResID;
        }
    }

    /**
     * Zodiac signs in wheel order. The id is the sign's bit in the database's matchdata.
     */
    public enum Sign {
        /**
         * The ascending flag is true for AR, TA, GE, CP, AQ and PI and false for CA to SG.
         * getAscImg and getAscStr choose between the ascending and descending resources from it.
         */
        AR("aries", R.string.AR, R.drawable.sign_aries, true),
        TA("taurus", R.string.TA, R.drawable.sign_taurus, true),
        GE("gemini", R.string.GE, R.drawable.sign_gemini, true),
        CA("cancer", R.string.CA, R.drawable.sign_cancer, false),
        LE("leo", R.string.LE, R.drawable.sign_leo, false),
        VI("virgo", R.string.VI, R.drawable.sign_virgo, false),
        LI("libra", R.string.LI, R.drawable.sign_libra, false),
        SC("scorpio", R.string.SC, R.drawable.sign_scorpio, false),
        SG("sagittarius", R.string.SG, R.drawable.sign_sagittarius, false),
        CP("capricorn", R.string.CP, R.drawable.sign_capricorn, true),
        AQ("aquarius", R.string.AQ, R.drawable.sign_aquarius, true),
        PI("pisces", R.string.PI, R.drawable.sign_pisces, true);

        private final String signName;
        private final int strResID;
        private final int signImg;
        private final boolean ascending;

        Sign(String signName, int strResID, int signImg, boolean ascending) {
            this.signName = signName;
            this.strResID = strResID;
            this.signImg = signImg;
            this.ascending = ascending;
        }

        public int getId() {
            // Each sign gets one bit above the four phase bits. For example, AR (ordinal 0) is 16,
            // LE (ordinal 4) is 256 and PI (ordinal 11) is 32768.
            return 16 << ordinal();
        }

        public String getSignName() {
            return signName;
        }

        public int getStrResID() {
            return strResID;
        }

        public int getSignImg() {
            return signImg;
        }

        public int getAscImg() {
            return ascending ? R.drawable.ascending : R.drawable.descending;
        }

        public int getAscStr() {
            return ascending ? R.string.ascending_moon : R.string.descending_moon;
        }

        public SignElement getSignElement() {
            // Cycles through SignElement by ordinal. AR is fire, TA earth, GE air and CA water,
            // then LE wraps back to fire (4 % 4 = 0), and so on.
            return SignElement.values()[ordinal() % 4];
        }
    }

    /**
     * The order fire, earth, air, water is fixed by the modulo in Sign.getSignElement; reordering
     * it reassigns every sign's element.
     */
    public enum SignElement {
        fire(R.color.color_fire, R.drawable.ic_fire, R.drawable.element_fire, R.string.fire, R.drawable.food_fire,
                R.string.food_fire, R.drawable.plant_fire, R.string.fruits_fire, R.drawable.quality_fire, R.string.day_fire),
        earth(R.color.color_earth, R.drawable.ic_earth, R.drawable.element_earth, R.string.earth, R.drawable.food_earth,
                R.string.food_earth, R.drawable.plant_earth, R.string.fruits_earth, R.drawable.quality_earth, R.string.day_earth),
        air(R.color.color_air, R.drawable.ic_air, R.drawable.element_air, R.string.air, R.drawable.food_air,
                R.string.food_air, R.drawable.plant_air, R.string.fruits_air, R.drawable.quality_air, R.string.day_air),
        water(R.color.color_water, R.drawable.ic_water, R.drawable.element_water, R.string.water, R.drawable.food_water,
                R.string.food_water, R.drawable.plant_water, R.string.fruits_water, R.drawable.quality_water, R.string.day_water);

        /**
         * This is an R.color resource id, not an ARGB value, so it must be resolved through
         * resources before drawing, unlike RATING.getColor.
         */
        private final int color;
        private final int vectorIconResID;
        private final int elementIconResID;
        private final int elementNameResID;
        private final int foodIconResID;
        private final int foodNameResID;
        private final int plantIconResID;
        private final int plantNameResID;
        private final int qualityIconResID;
        private final int qualityNameResID;

        SignElement(int color, int vectorIconResID, int elementIconResID, int elementNameResID, int foodIconResID,
                    int foodNameResID, int plantIconResID, int plantNameResID, int qualityIconResID, int qualityNameResID) {
            this.color = color;
            this.vectorIconResID = vectorIconResID;
            this.elementIconResID = elementIconResID;
            this.elementNameResID = elementNameResID;
            this.foodIconResID = foodIconResID;
            this.foodNameResID = foodNameResID;
            this.plantIconResID = plantIconResID;
            this.plantNameResID = plantNameResID;
            this.qualityIconResID = qualityIconResID;
            this.qualityNameResID = qualityNameResID;
        }

        public int getColor() {
            return color;
        }

        public int getVectorIconResID() {
            return vectorIconResID;
        }

        public int getElementIconResID() {
            return elementIconResID;
        }

        public int getElementNameResID() {
            return elementNameResID;
        }

        public int getFoodIconResID() {
            return foodIconResID;
        }

        public int getFoodNameResID() {
            return foodNameResID;
        }

        public int getPlantIconResID() {
            return plantIconResID;
        }

        public int getPlantNameResID() {
            return plantNameResID;
        }

        public int getQualityIconResID() {
            return qualityIconResID;
        }

        public int getQualityNameResID() {
            return qualityNameResID;
        }
    }

    /**
     * The id is the phase's bit in the database's matchdata.
     */
    public enum MoonPhase {
        /**
         * The ids are explicit rather than ordinals. The constant order (1, 4, 2, 8) can change
         * without changing the stored bits.
         */
        newmoon(1, R.string.newmoon),
        fullmoon(4, R.string.fullmoon),
        increasing(2, R.string.increasing),
        decreasing(8, R.string.decreasing);

        private final int id;
        private final int strResID;

        MoonPhase(int id, int strResID) {
            this.id = id;
            this.strResID = strResID;
        }

        public int getId() {
            return id;
        }

        public String getPhaseName(Context context) {
            // The name is resolved on each call, so it follows the context's current locale.
            return context.getString(strResID);
        }
    }

    /**
     * Image names of the crescent and gibbous phases are prefixes; PhaseSet appends the slot.
     */
    public enum MoonPhaseComplete {
        /**
         * The quarter phases have full image names. The crescent and gibbous phases share a
         * prefix, strings and match bit with their waxing or waning side, so they differ only in
         * where they fall in the cycle.
         */
        Newmoon("newmoon", 1, R.string.newmoon, R.string.abbrev_newmoon),
        FirstQuarter("increasing_7", 2, R.string.increasing_quarter, R.string.abbrev_first_quarter),
        Fullmoon("fullmoon", 4, R.string.fullmoon, R.string.abbrev_fullmoon),
        LastQuarter("decreasing_7", 8, R.string.decreasing_quarter, R.string.abbrev_last_quarter),
        WaxingCrescent("increasing_", 2, R.string.increasing, R.string.abbrev_increasing),
        WaxingGibbous("increasing_", 2, R.string.increasing, R.string.abbrev_increasing),
        WaningCrescent("decreasing_", 8, R.string.decreasing, R.string.abbrev_decreasing),
        WaningGibbous("decreasing_", 8, R.string.decreasing, R.string.abbrev_decreasing);

        private final String imgName;
        private final int matchData;
        private final int stringResID;
        private final int strResIDAbbrev;

        MoonPhaseComplete(String imgName, int matchData, int stringResID, int strResIDAbbrev) {
            this.imgName = imgName;
            this.matchData = matchData;
            this.stringResID = stringResID;
            this.strResIDAbbrev = strResIDAbbrev;
        }

        public String getImgName() {
            return imgName;
        }

        public int getMatchData() {
            return matchData;
        }

        public int getStringResID() {
            return stringResID;
        }

        public int getStrResIDAbbrev() {
            return strResIDAbbrev;
        }

        public MoonPhaseComplete getPhaseNext() {
            // The cycle runs Newmoon, WaxingCrescent, FirstQuarter, WaxingGibbous, Fullmoon,
            // WaningGibbous, LastQuarter, WaningCrescent, then back to Newmoon.
            switch (this) {
                case Newmoon: return WaxingCrescent;
                case WaxingCrescent: return FirstQuarter;
                case FirstQuarter: return WaxingGibbous;
                case WaxingGibbous: return Fullmoon;
                case Fullmoon: return WaningGibbous;
                case WaningGibbous: return LastQuarter;
                case LastQuarter: return WaningCrescent;
                // Only WaningCrescent reaches this branch, because the other seven are listed
                // above; it wraps to Newmoon.
                default: return Newmoon;
            }
        }

        public MoonPhaseComplete getPhaseLast() {
            switch (this) {
                case Newmoon: return WaningCrescent;
                case WaxingCrescent: return Newmoon;
                case FirstQuarter: return WaxingCrescent;
                case WaxingGibbous: return FirstQuarter;
                case Fullmoon: return WaxingGibbous;
                case WaningGibbous: return Fullmoon;
                case LastQuarter: return WaningGibbous;
                // Only WaningCrescent reaches this branch; it steps back to LastQuarter.
                default: return LastQuarter;
            }
        }
    }

    /**
     * The database's rating is 1-based: 1 Positive, 2 Neutral, 3 Negative. None is no rating.
     */
    public enum RATING {
        /**
         * The ordinal is the database rating minus one: a rating r maps to values()[r - 1], so 3
         * gives Negative. None, at ordinal 3, has no database number.
         */
        Positive(Keys.COLOR_KEY.rating_positive, R.drawable.ic_rating_positive, R.string.rating_positive),
        Neutral(Keys.COLOR_KEY.rating_neutral, R.drawable.ic_rating_neutral, R.string.rating_neutral),
        Negative(Keys.COLOR_KEY.rating_negative, R.drawable.ic_rating_negative, R.string.rating_negative),
        None(null, R.drawable.ic_rating_none, R.string.rating_none);

        private final Keys.COLOR_KEY colorKey;
        private final int iconResource;
        private final int strResID;

        RATING(Keys.COLOR_KEY colorKey, int iconResource, int strResID) {
            this.colorKey = colorKey;
            this.iconResource = iconResource;
            this.strResID = strResID;
        }

        /**
         * The colour saved in the "color_preferences" file; None is transparent.
         */
        public int getColor(SharedPreferences colorPrefs) {
            // Only None has a null colour key, so only it skips the preference lookup.
            return colorKey == null ? Color.TRANSPARENT : colorKey.getColor(colorPrefs);
        }

        public int getIconResource() {
            return iconResource;
        }

        public int getStrResID() {
            return strResID;
        }
    }

    /**
     * The index is stored under "language"; it equals the ordinal, which Day uses.
     */
    public enum Language {
        /**
         * The constant order fixes the stored index: DE is 0 and EN is 1.
         */
        DE("de", Locale.GERMAN, Locale.GERMANY),
        EN("en", Locale.ENGLISH, Locale.UK);

        private final String abbrev;
        private final Locale lang;
        private final Locale country;

        Language(String abbrev, Locale lang, Locale country) {
            this.abbrev = abbrev;
            this.lang = lang;
            this.country = country;
        }

        public String getAbbrev() {
            return abbrev;
        }

        public int getIndex() {
            return ordinal();
        }

        public int getIcon(Context context) {
            // Builds the drawable name from the abbreviation, for example EN gives "flag_en".
            return Functions.getResource(context, "flag_" + abbrev, "drawable");
        }

        public Locale getLang() {
            return lang;
        }

        public Locale getCountry() {
            return country;
        }
    }

    /**
     * Stored as ordinal under "start_of_week"; getCalDay is Joda's day of week (Monday 1).
     */
    public enum WeekDay {
        monday(R.string.monday, R.string.abbrev_monday),
        tuesday(R.string.tuesday, R.string.abbrev_tuesday),
        wednesday(R.string.wednesday, R.string.abbrev_wednesday),
        thursday(R.string.thursday, R.string.abbrev_thursday),
        friday(R.string.friday, R.string.abbrev_friday),
        saturday(R.string.saturday, R.string.abbrev_saturday),
        sunday(R.string.sunday, R.string.abbrev_sunday);

        private final int strResID;
        private final int abbrevResID;

        WeekDay(int strResID, int abbrevResID) {
            this.strResID = strResID;
            this.abbrevResID = abbrevResID;
        }

        public String getAbbrev(Context context) {
            return context.getString(abbrevResID);
        }

        public int getCalDay() {
            // monday (ordinal 0) gives 1 and sunday (ordinal 6) gives 7.
            return ordinal() + 1;
        }

        public int getStrResID() {
            return strResID;
        }
    }

    public enum BioMode {
        /**
         * The index is the ordinal: sine is 0 and asymmetrical is 1.
         */
        sine(R.drawable.ic_bio_sine, R.string.bio_mode_sine),
        asymmetrical(R.drawable.ic_bio_asymmetric, R.string.bio_mode_asymmetrical);

        private final int icon;
        private final int strResID;

        BioMode(int icon, int strResID) {
            this.icon = icon;
            this.strResID = strResID;
        }

        public int getIcon() {
            return icon;
        }

        public int getIndex() {
            return ordinal();
        }

        public int getStrResID() {
            return strResID;
        }
    }

    public enum Meals {
        /**
         * The index is the ordinal: veg is 0 and all is 1.
         */
        veg(R.drawable.ic_meal, R.string.meals_veg),
        all(R.drawable.ic_meal_all, R.string.meals_all);

        private final int icon;
        private final int strResID;

        Meals(int icon, int strResID) {
            this.icon = icon;
            this.strResID = strResID;
        }

        public int getIcon() {
            return icon;
        }

        public int getIndex() {
            return ordinal();
        }

        public int getStrResID() {
            return strResID;
        }
    }

    /**
     * The index is the mode number passed to the native library.
     */
    public enum CalculationModes {
        /**
         * tropical is mode 0, sidereal 1 and mariathun 2. Reordering these would change the number
         * sent to the native library.
         */
        tropical(R.drawable.ic_calc_tropical, R.string.calc_mode_tropical),
        sidereal(R.drawable.ic_calc_sidereal, R.string.calc_mode_sidereal),
        mariathun(R.drawable.ic_calc_mariathun, R.string.calc_mode_mariathun);

        private final int iconResID;
        private final int nameResID;

        CalculationModes(int iconResID, int nameResID) {
            this.iconResID = iconResID;
            this.nameResID = nameResID;
        }

        public int getIndex() {
            return ordinal();
        }

        public int getIconResID() {
            return iconResID;
        }

        public int getNameResID() {
            return nameResID;
        }
    }

    /**
     * The value is the stored boolean: false alphabetical, true by rating.
     */
    public enum Sorting {
        az(R.string.sorting_az, R.drawable.ic_sort_az, false),
        rating(R.string.sorting_rating, R.drawable.ic_sort_rating, true);

        private final int strResID;
        private final int icon;
        private final boolean value;

        Sorting(int strResID, int icon, boolean value) {
            this.strResID = strResID;
            this.icon = icon;
            this.value = value;
        }

        public int getStrResID() {
            return strResID;
        }

        public int getIcon() {
            return icon;
        }

        public boolean getValue() {
            return value;
        }
    }

    public enum PrivacyOptions {
        /**
         * Each option's value is the boolean it stands for: doSendData is true and doNotSendData
         * is false.
         */
        doSendData(R.string.privacy_send, true),
        doNotSendData(R.string.privacy_do_not_send, false);

        private final int strResID;
        private final boolean value;

        PrivacyOptions(int strResID, boolean value) {
            this.strResID = strResID;
            this.value = value;
        }

        public int getStrResID() {
            return strResID;
        }

        public boolean getValue() {
            return value;
        }
    }
}
