package de.valsania.android.monthview;

import android.content.Context;
import android.database.Cursor;

import de.valsania.android.Constants;
import de.valsania.android.activities.ActivityMain;
import de.valsania.android.calculations.Enums;
import de.valsania.android.calculations.Functions;
import de.valsania.android.dayview.ItemText;
import de.valsania.android.objects.Day;
import de.valsania.android.objects.Moon;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * This class handles a single calendar day in the month-view.
 */
public class CalendarDay extends Day {

    /**
     * Day types:
     * DAY_BLANK: A cell without sign data.
     * DAY_1_SIGN: This day contains just one zodiac sign.
     * DAY_2_SIGNS: This day contains two zodiac signs.
     */
    public static int DAY_BLANK = 0;
    public static int DAY_1_SIGN = 1;
    public static int DAY_2_SIGNS = 2;

    private boolean setStroke;
    private Enums.MoonPhaseComplete eMoonPhaseNow;

    private int moonPhaseImg;
    private int signImg1;
    private int signImg2;
    private int type = DAY_BLANK;
    private DateTime dtSignNextNext;
    private boolean isSignChange = false;

    /**
     * Rating of the first and, if there is a sign change on this day, the second sign
     */
    private Enums.RATING rating1 = Enums.RATING.None;
    private Enums.RATING rating2 = Enums.RATING.None;

    private ItemText activity;

    /** The day of the month to display (1 - 31). */
    private int dateOfMonth;

    private String description1;
    private String description2;

    /**
     * A CalendarDay for a blank cell
     * @param dateOfMonth: The day of month to display
     */
    public CalendarDay(int dateOfMonth, Context context) {
        super(context);
        this.dateOfMonth = dateOfMonth;
        rating1 = Enums.RATING.None;
        rating2 = Enums.RATING.None;
    }

    /**
     * This constructor creates a fully filled CalendarDay object, which contains all the fields
     * needed to display the day in month-view.
     * @param today: The day
     * @param eMoonPhaseNow: The moon-phase on this day
     * @param eSignNow: The current zodiac sign of the day
     * @param isSignChange: Whether the zodiac sign changes on this day, so that the day contains two signs
     * @param dtSignNow: The date-time when the current sign started
     * @param dtSignNext: The date-time when the next sign starts
     * @param dtSignNextNext: The date-time when the next but one sign begins
     * @param mercuryRetroData: The two retrograde values of Mercury
     * @param venusRetroData: dto. for Venus
     * @param marsRetroData: dto. for Mars
     */
    public CalendarDay(Context context, DateTime today, boolean setStroke, Enums.MoonPhaseComplete eMoonPhaseNow,
                       int moonPhaseImg, Enums.Sign eSignNow, boolean isSignChange, DateTime dtSignNow,
                       DateTime dtSignNext, DateTime dtSignNextNext, double[] mercuryRetroData,
                       double[] venusRetroData, double[] marsRetroData) {
        super(context);
        this.today = today;
        this.setStroke = setStroke;
        this.eMoonPhaseNow = eMoonPhaseNow;
        this.moonPhaseImg = moonPhaseImg;
        this.isSignChange = isSignChange;
        // Blank cells keep DAY_BLANK from the field initializer; only this fully filled
        // constructor sets one or two signs.
        this.type = isSignChange ? DAY_2_SIGNS : DAY_1_SIGN;
        this.dtSignNow = dtSignNow;
        this.dtSignNext = dtSignNext;
        this.dtSignNextNext = dtSignNextNext;
        this.eSignNow = eSignNow;
        // The second sign of a sign-change day is always the sign that follows eSignNow.
        eSignNext = Functions.getNextSign(eSignNow);
        // Each retrograde array must hold at least two values, because indices 0 and 1 are read.
        setRetrogradePlanet(Constants.MERCURY, mercuryRetroData[0], mercuryRetroData[1]);
        setRetrogradePlanet(Constants.VENUS, venusRetroData[0], venusRetroData[1]);
        setRetrogradePlanet(Constants.MARS, marsRetroData[0], marsRetroData[1]);
        // This runs after eSignNow, eSignNext and isSignChange are assigned, so it sees this day's
        // values.
        setSignImages();
    }

    /**
     * A CalendarDay for a blank cell
     * @param today: The day the cell belongs to
     */
    public CalendarDay(DateTime today, Context context) {
        super(context);
        this.today = today;
        rating1 = Enums.RATING.None;
        rating2 = Enums.RATING.None;
    }

    /**
     * Sets the date of the current moon-phase.
     * @param dtMoonPhaseCurrent
     */
    public void setMoonPhaseDate(DateTime dtMoonPhaseCurrent) {
        this.dtMoonPhaseCurrent = dtMoonPhaseCurrent;
    }

    public void setRatingAndDesc(ItemText activity) {
        this.activity = activity;
        if(activity == null) {
            rating1 = Enums.RATING.None;
            description1 = null;
            rating2 = Enums.RATING.None;
            description2 = null;
        } else {
            // The first sign always gets a rating. The next sign is rated only when the day holds
            // two signs.
            setRatingColor(activity.getActivityId(), eSignNow, false);
            if(isSignChange)
                setRatingColor(activity.getActivityId(), eSignNext, true);
        }
    }

    public void setDailyDetails() {
        setRiseAndSet();
        // The window is converted to UTC for the void-of-course calculation.
        DateTime dtStart = dtSignNow.withZone(DateTimeZone.UTC);
        DateTime dtEnd = dtSignNext.withZone(DateTimeZone.UTC);
        // If the zodiac sign changes on this day use the dates of the current sign:
        if(!isSignChange) {
            // ...otherwise we need the dates of the next zodiac sign:
            dtStart = dtSignNext.withZone(DateTimeZone.UTC);
            dtEnd = dtSignNextNext.withZone(DateTimeZone.UTC);
        }
        // dtSignNextNext must be non-null on days without a sign change, because it then ends the
        // window.
        dtVoidOfCourse = new Moon(context).calculateVoc(dtStart, dtEnd, eSignNow);
    }

    private void setRiseAndSet() {
        // Takes midnight of this date in the zone of today, then moves it to UTC as the same
        // instant. For example, midnight at UTC+2 becomes 22:00 UTC on the previous day.
        DateTime dt = new DateTime(today);
        dt = dt.withTime(0, 0, 0, 0);
        dt = dt.toDateTime(DateTimeZone.UTC);
        // This is the julian day of midnight at this day:
        double juliandaysAtMidnight = Functions.getJDFromUT(dt);
        setRiseSet(new Moon(context).calculateRiseAndSet(juliandaysAtMidnight, lat, lng));
    }

    private void setSignImages() {
        signImg1 = getImgSignNow();
        if (isSignChange)
            signImg2 = getImgSignNext();
        else
            signImg2 = 0;
    }

    /**
     * Queries the appropriate rating of the current activity from the SQLite table matching the
     * current moon-phase and zodiac sign.
     * @param actID: The id of the activity
     * @param sign: The zodiac sign to match
     * @param secondSign: true for the second sign of the day, false for the first
     */
    protected void setRatingColor(int actID, Enums.Sign sign, boolean secondSign) {
        // A row matches when its matchdata shares a bit with the phase mask and a bit with the
        // sign id. The language code is upper-cased to match the table.
        String query =
                "SELECT rating, textdata FROM activitiesrating WHERE language = '"
                + ActivityMain.LANG.getAbbrev().toUpperCase() + "' AND (matchdata & " + eMoonPhaseNow.getMatchData()
                + ")  AND (matchdata & " + sign.getId() + ")  AND idactivities = '" + actID + "'";
        // Only the first matching row is used.
        Cursor cursor = getDB().rawQuery(query, null);
        if (cursor.moveToFirst()) {
            if(secondSign) {
                // The stored rating is 1-based, so 1 maps to RATING.values()[0]. A value of 0 or
                // one above the enum size throws.
                rating2 = Enums.RATING.values()[cursor.getInt(cursor.getColumnIndex("rating")) - 1];
                description2 = cursor.getString(cursor.getColumnIndex("textdata"));
            } else {
                rating1 = Enums.RATING.values()[cursor.getInt(cursor.getColumnIndex("rating")) - 1];
                description1 = cursor.getString(cursor.getColumnIndex("textdata"));
            }
            cursor.moveToNext();
        } else {
            // No matching row means no rating for that sign.
            if(secondSign)
                rating2 = Enums.RATING.None;
            else
                rating1 = Enums.RATING.None;
        }
        cursor.close();
    }

    public int getType() {
        return type;
    }

    public boolean isSetStroke() {
        return setStroke;
    }

    public String getDescription1() {
        // When both signs carry the same text, the sign name is prefixed, giving
        // "<sign>:\n<text>", so the two entries can be told apart.
        return descriptionsAreEqual() ? getStrSignNow() + ":\n" + description1 : description1;
    }

    public boolean descriptionsAreEqual() {
        // Texts are only compared on sign-change days where both descriptions exist. Case is
        // ignored.
        if(isSignChange && description1 != null && description2 != null) {
            return description1.equalsIgnoreCase(description2);
        }
        return false;
    }

    public String getDescription2() {
        return descriptionsAreEqual() ? getStrSignNext() + ":\n" + description2 : description2;
    }

    public int getMoonPhaseImg() {
        return moonPhaseImg;
    }

    public int getSignImg1() {
        return signImg1;
    }
    public int getSignImg2() {
        return signImg2;
    }

    public boolean isSignChange() {
        return isSignChange;
    }

    /** The day of the month of this CalendarDay element */
    public int getDateOfMonth() {
        // A blank cell made from a day of month has no today and gives the stored number.
        return today != null ? today.getDayOfMonth() : dateOfMonth;
    }

    /**
     * The start of the next but one sign if this day is after the start of the next sign,
     * otherwise the start of the next sign.
     * @return
     */
    public DateTime getDtVocEnd() {
        // Once the next sign has already begun by this day, the void phase runs until the sign
        // after it.
        if(today.isAfter(dtSignNext))
            return dtSignNextNext;
        else
            return dtSignNext;
    }

    public Enums.RATING getRating1() {
        return rating1;
    }

    public Enums.RATING getRating2() {
        return rating2;
    }

    public ItemText getActivity() {
        return activity;
    }

    public void setActivity(ItemText activity) {
        // Only days with a moon-phase get a rating
        if (eMoonPhaseNow != null)
            setRatingAndDesc(activity);
    }

    public Enums.MoonPhaseComplete getMoonPhaseNow() {
        return eMoonPhaseNow;
    }

    /** The current moon-phase (abbreviated format) as a String */
    public String getStrPhaseCurrentShort() {
        // Requires a moon phase. It throws on blank cells.
        return context.getString(eMoonPhaseNow.getStrResIDAbbrev());
    }

    /** The current moon-phase as a String */
    @Override
    public String getStrPhaseCurrent() {
        return context.getString(eMoonPhaseNow.getStringResID());
    }
}
