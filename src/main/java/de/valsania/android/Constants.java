/*
 * Holds app-wide constants and shared mutable static state: planet ids with display colors and
 * symbol codes, date limits, subscription preference keys and product ids, German label strings,
 * and the current tier and theme. Start writes VERSION. buildSettingItems and buildColorItems read
 * VERSION to rebuild the shared settingItems and settingColorItems lists. Both builders have to be
 * called again after VERSION changes, because the lists keep whatever tier was current at their
 * last build.
 */
package de.valsania.android;

import android.graphics.Color;

import de.valsania.android.activities.ActivityMain;
import de.valsania.android.calculations.Enums;
import de.valsania.android.settings.Keys;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class Constants {

    /**
     * Integer ids handed to PLANETS as SE_ID; the enum refers to them as Constants.MERCURY and so
     * on, because inside the enum the bare names mean its own constants.
     */
    public static final int MERCURY = 2;
    public static final int VENUS   = 3;
    public static final int MARS    = 4;

    /**
     * Evaluated once when the class is initialized, so the window spans three days on either side
     * of that moment and does not move while the process lives; loaded at noon on a day, minDate
     * is noon three days earlier.
     */
    public final static DateTime minDate = DateTime.now().minusDays(3);
    public final static DateTime maxDate = DateTime.now().plusDays(3);
    /**
     * Fixed bounds in the JVM default time zone, from the first instant of 1800 to the last whole
     * second of 2399.
     */
    public final static DateTime minDatePro = new DateTime(1800, 1, 1, 0, 0, 0);
    public final static DateTime maxDatePro = new DateTime(2399, 12, 31, 23, 59, 59);
    /**
     * Subscription tier; each constant carries a drawable resource id and a string resource id for
     * presenting that tier.
     */
    public enum TYPE {
        LITE(R.drawable.ic_free, R.string.free), PRO_HALF_YEAR(R.drawable.ic_half_year, R.string.pro_half_year), PRO_ONE_YEAR(R.drawable.ic_one_year, R.string.pro_one_year);

        private final int imgResID;
        private final int strResID;
        public int getImgResID() {
            return imgResID;
        }
        public int getStrResID() {
            return strResID;
        }
        TYPE(int imgResID, int strResID) {
            this.imgResID = imgResID;
            this.strResID = strResID;
        }
    }
    /**
     * Each planet carries its numeric id, a hex color string and a numeric character code for its
     * symbol.
     */
    public enum PLANETS {
        MERCURY(Constants.MERCURY, "#efa435", 99),
        VENUS(Constants.VENUS, "#3ea93a", 100),
        MARS(Constants.MARS, "#f3212c", 101);

        final int SE_ID;
        final String color;
        final int sign;

        PLANETS(int seId, String color, int sign) {
            this.SE_ID = seId;
            this.color = color;
            this.sign = sign;
        }

        /**
         * Casts the stored code to a char and formats it as a one-character string, so 99 yields
         * the single character whose code point is 99.
         */
        public String getSign() {
            return String.format("%s", (char)sign) ;
        }
        /**
         * Parses the hex string on every call. With six hex digits, Color.parseColor sets alpha to
         * 0xff, so "#efa435" becomes the int 0xffefa435. A malformed string makes it throw
         * IllegalArgumentException.
         */
        public int getColor() {
            return Color.parseColor(color);
        }
    }

    /**
     * Preference file name and the keys for the stored subscription fields.
     */
    public static final String PREF_FILE = "MySubscriptions";
    public static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
    public static final String SUBSCRIBE_KEY = "subscriptions";
    public static final String SUBSCRIBE_SKU = "subscription_sku";
    public static final String SUBSCRIBE_EXPIRATION = "subscription_expiration";
    public static final String SUBSCRIBE_TOKEN = "subscription_token";
    public static final String SUBSCRIBE_DATE = "subscription_date";

    /**
     * Product ids that Start compares against a purchase's productId and against the stored SKU to
     * pick a pro tier.
     */
    public static final String VALSANIA_ABO_HALFYEAR = "valsania.abo.halfyear";
    public static final String VALSANIA_ABO_ONEYEAR = "valsania.abo.oneyear";

    /**
     * Current tier, shared across the app. It starts as LITE and Start overwrites it once billing
     * or stored preferences have been checked.
     */
    public static TYPE VERSION = TYPE.LITE;

    public static Enums.Themes THEME = Enums.Themes.dark;

    /**
     * Computed once at class initialization from THEME's initial value. Assigning THEME later does
     * not update this flag, so code that changes THEME has to set it as well to keep the two in
     * step.
     */
    public static boolean DARK_THEME = THEME == Enums.Themes.dark || THEME == Enums.Themes.dark_blank;
    /**
     * Becomes true once the tier has been decided; Start first sets it to the value of
     * ActivityMain.DEBUG.
     */
    public static boolean VERSION_CHECKED = false;

    public static final String FB_KEY_NAVIGATE = "Sidebar";
    public static final String FB_KEY_GENERAL = "Allgemein";
    public static final String FB_KEY_TODAY = "Gehe zu heute";
    public static final String FB_KEY_TOMORROW = "Gehe zu morgen";
    public static final String FB_KEY_YESTERDAY = "Gehe zu gestern";
    public static final String FB_KEY_NEXT_MONTH = "Nächster Monat";
    public static final String FB_KEY_PREV_MONTH = "Letzter Monat";
    public static final String FB_KEY_DATEPICKER = "Datumswähler";

    public static final String FB_KEY_ADD_LINES = "Zusätzliche Kurven";
    public static final String FB_KEY_AVG_LINES = "Durchschnittskurve";

    public static final String FB_KEY_DAILY = "Tagesansicht";
    public static final String FB_KEY_GRIDVIEW = "Kalenderansicht";
    public static final String FB_KEY_LISTVIEW = "Listenansicht";

    public static final String FB_KEY_QUALITY = "Qualität";
    public static final String FB_KEY_SHOWQUALITYDETAILS = "Details anzeigen";

    public static final String FB_KEY_MONTHLY = "Monatsansicht";
    public static final String FB_KEY_MOONPHASES = "Mondphasen";
    public static final String FB_KEY_COMPARE = "Vergleich";
    public static final String FB_KEY_RETROGRADES = "Rückläufige Planeten";
    public static final String FB_KEY_BIORHYTHM = "Biorhythmus";
    public static final String FB_KEY_SHOWBIODETAILS = "Biorhythmus Details anzeigen";
    public static final String FB_KEY_TEXTS = "Tipps";
    public static final String FB_KEY_TO_CAL = "Tipp in Kalender eintragen";

    public static final String FB_KEY_SETTINGS = "Einstellungen";
    public static final String FB_KEY_GUIDE = "Hilfe";
    public static final String FB_KEY_SHARE = "Teilen";
    public static final String FB_KEY_BUY = "Mein ValsaNia";
    public static final String FB_KEY_ABOUT = "Über ValsaNia";
    public static final String FB_KEY_PDF_DAY_PORTRAIT = "PDF-Export Tagesansicht";
    public static final String FB_KEY_PDF_BIORHYTHM = "PDF-Export Biorhythmus";
    public static final String FB_KEY_PDF_WEEK_PORTRAIT = "PDF-Export Woche Hochformat";
    public static final String FB_KEY_PDF_WEEK_LANDSCAPE = "PDF-Export Woche Querformat";
    public static final String FB_KEY_PDF_MONTH_LIST = "PDF-Export Monatsliste";
    public static final String FB_KEY_PDF_MONTH_GRID = "PDF-Export Monatskalender";
    public static final String FB_KEY_PDF_YEAR = "PDF-Export Jahr";

    public static final String FB_KEY_SWITCH_MODE = "Berechnungsmodus";

    /**
     * Settings groups as lists of string resource ids. Only buildSettingItems fills it, so it
     * stays empty until that runs.
     */
    public static ArrayList<ArrayList<Integer>> settingItems = new ArrayList<>();
    /**
     * Fixed groups built as anonymous ArrayList subclasses filled in their instance initializers.
     * Every build adds the same instances by reference.
     */
    private static final ArrayList<Integer> settingItems3 = new ArrayList<Integer>(){{
        add(R.string.coords_for_rise_and_set);
        add(R.string.location);
    }};

    private static final ArrayList<Integer> settingItems4 = new ArrayList<Integer>(){{
        add(R.string.biorhythm);
        add(R.string.bio_mode);
        add(R.string.bio_for_widget);
        add(R.string.biorhythm_in_dailyview);
    }};

    private static final ArrayList<Integer> settingItems5 = new ArrayList<Integer>(){{
        add(R.string.appearance);
        add(R.string.date_format);
        add(R.string.time_format);
        add(R.string.start_of_week);
        add(R.string.theme);
        add(R.string.colors);
    }};

    /**
     * Refills settingItems according to VERSION and ActivityMain.LANG. LITE yields three groups:
     * general/language/privacy_analytics, daily_view/sorting, and the appearance group. Any pro
     * tier yields five groups. calc_mode is appended to the first group and show_description to
     * the second, with meals before sorting only for DE. The location and biorhythm groups are
     * inserted before appearance.
     */
    public static void buildSettingItems() {
        // Clearing first keeps repeated calls from stacking duplicate groups.
        settingItems.clear();
        ArrayList<Integer> _settingItems1 = new ArrayList<>();
        _settingItems1.add(R.string.general);
        _settingItems1.add(R.string.language);
        _settingItems1.add(R.string.privacy_analytics);
        if (VERSION != Constants.TYPE.LITE) {
          _settingItems1.add(R.string.calc_mode);
        }
        ArrayList<Integer> _settingItems2 = new ArrayList<>();
        _settingItems2.add(R.string.daily_view);
        if (ActivityMain.LANG == Enums.Language.DE && VERSION != Constants.TYPE.LITE) {
            _settingItems2.add(R.string.meals);
        }
        _settingItems2.add(R.string.sorting);
        if (VERSION != Constants.TYPE.LITE) {
            _settingItems2.add(R.string.show_description);
        }
        settingItems.add(_settingItems1);
        settingItems.add(_settingItems2);
        if (VERSION != Constants.TYPE.LITE) {
            settingItems.add(settingItems3);
            settingItems.add(settingItems4);
        }
        settingItems.add(settingItems5);
    }

    public static ArrayList<int[]> settingColorItems = new ArrayList<>();
    /**
     * Each row is a leading string resource id followed by COLOR_KEY ordinals. The ordinals follow
     * the enum's declaration order, so reordering COLOR_KEY changes which colors these rows refer
     * to.
     */
    private static final int[] settingColorItems0 = {R.string.rating, Keys.COLOR_KEY.rating_positive.ordinal(), Keys.COLOR_KEY.rating_neutral.ordinal(), Keys.COLOR_KEY.rating_negative.ordinal()};

    private static final int[] settingColorItems1 = {R.string.biocolors_1_main, Keys.COLOR_KEY.body_1.ordinal(), Keys.COLOR_KEY.spirit_1.ordinal(), Keys.COLOR_KEY.soul_1.ordinal(), Keys.COLOR_KEY.average_1.ordinal()};

    private static final int[] settingColorItems2 = {R.string.biocolors_1_additional, Keys.COLOR_KEY.mental_1.ordinal(), Keys.COLOR_KEY.intuition_1.ordinal(), Keys.COLOR_KEY.awareness_1.ordinal(), Keys.COLOR_KEY.esthetic_1.ordinal()};

    private static final int[] settingColorItems3 = {R.string.biocolors_2_main, Keys.COLOR_KEY.body_2.ordinal(), Keys.COLOR_KEY.spirit_2.ordinal(), Keys.COLOR_KEY.soul_2.ordinal(), Keys.COLOR_KEY.average_2.ordinal()};

    private static final int[] settingColorItems4 = {R.string.biocolors_2_additional, Keys.COLOR_KEY.mental_2.ordinal(), Keys.COLOR_KEY.intuition_2.ordinal(), Keys.COLOR_KEY.awareness_2.ordinal(), Keys.COLOR_KEY.esthetic_2.ordinal()};

    /**
     * Clears and refills the list. LITE gets two rows, rating and the first main biorhythm colors;
     * any other tier gets all five.
     */
    public static void buildColorItems() {
        settingColorItems.clear();
        settingColorItems.add(settingColorItems0);
        settingColorItems.add(settingColorItems1);
        if (VERSION != Constants.TYPE.LITE) {
            settingColorItems.add(settingColorItems2);
            settingColorItems.add(settingColorItems3);
            settingColorItems.add(settingColorItems4);
        }
    }
}
