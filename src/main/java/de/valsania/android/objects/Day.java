/*
 * Turns precomputed Julian days (UT) for one date into display data: the moon's sign and
 * void-of-course start, the current and next moon phase, sun and moon rise/set lines, and
 * retrograde windows for Mercury, Venus and Mars. Every constructor loads preferences first, since
 * formats, language and latitude feed every later step. The calculating constructors set the sign
 * before the moon phases because the phase step ends with a database text keyed on both. Results
 * are cached in fields for the getters, while moon animation frames are rebuilt on each
 * getMoonImages call. Both database queries react to a SQLite error by reinitializing the database
 * and starting Start.
 */
package de.valsania.android.objects;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import androidx.preference.PreferenceManager;

import de.valsania.android.Constants;
import de.valsania.android.R;
import de.valsania.android.activities.ActivityMain;
import de.valsania.android.activities.Start;
import de.valsania.android.calculations.DataBase;
import de.valsania.android.calculations.Enums;
import de.valsania.android.calculations.Functions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class Day {

    /**
     * Number of frames in the moon animation strip; setMoonPhaseImages fills them with offsets -2
     * to +2 around the current frame.
     */
    private static final int COUNT_IMAGES = 5;
    /**
     * Image steps in half a lunation: moonImages has 28 frames with new moon at 0 and full moon at
     * 14, so elapsed time is scaled to 0–14 and shifted by 14 for the waning half.
     */
    private static final int COUNT_PHASES = 14;

    /**
     * Retrograde flags stay false unless setRetrogradePlanet runs, which only the 18-value
     * constructor does.
     */
    protected boolean isMercuryRetrograde;
    protected boolean isVenusRetrograde;
    protected boolean isMarsRetrograde;
    //SharedPreferences
    protected String stf, sdf;
    /**
     * today is the reference instant for every comparison in this class; the other DateTimes come
     * from Julian day conversions.
     */
    protected DateTime dtMoonPhaseNext, dtMoonPhaseCurrent, today, dtSignNow, dtSignNext, dtVoidOfCourse;
    private String strSunRiseSet, strMoonRiseSet, sunRiseStr, sunSetStr, moonRiseStr, moonSetStr;
    protected Enums.MoonPhase eMoonPhaseNow, eMoonPhaseNext;
    protected Enums.Sign eSignNext, eSignNow;
    /**
     * Only ever set to true, in setSignPhases, when today is after the void-of-course start.
     */
    private boolean voidOfCourse;
    /**
     * Despite the str prefix these are string resource IDs, resolved by name in setSignInfos.
     */
    private int strElement, strDayElement, strFoodElement, strPlantElement;
    private String elementDesc, foodDesc, qualityDesc, plantsDesc;
    /**
     * Drawable resource IDs set in setSignInfos; qualityImg comes from the element enum rather
     * than a name lookup.
     */
    private int qualityImg, fruitsImg, foodImg, elementImg;
    private String strDatePhaseNext;
    private String txtPhaseNow, txtMeal;
    private DateTime mercuryStart, mercuryEnd, venusStart, venusEnd, marsStart, marsEnd;
    /**
     * Helper obtained from DataBase.getInstance; getDB asks it for a readable database on each
     * query.
     */
    private final DataBase dbHelper;
    private Enums.Meals meals;

    /**
     * Read from preferences with default 0; a negative latitude switches the moon frames to the
     * southern order.
     */
    protected double lat, lng;
    protected Context context;
    /**
     * Upper-case language abbreviation used in the daily text query; setSignInfos lower-cases it
     * again for its own query.
     */
    private String lang;

    /**
     * Sets only the reference time to now and the preferences; sign, phase and rise/set fields
     * stay null until the setters run, so getters that dereference them fail before then.
     */
    public Day(Context con) {
        today = DateTime.now();
        isMercuryRetrograde = false;
        isVenusRetrograde = false;
        isMarsRetrograde = false;
        context = con;
        dbHelper = DataBase.getInstance(con);
        setPreferences(con);
    }

    /**
     * @param context  context for this day calculations
     * @param thisDay  date for this calculations
     * @param positions whole array of sign, moon phase, rise/set and retrograde data of mercury, venus and mars
     * @param calculationMode calculation mode passed to the sign calculation
     */
    public Day(Context context, DateTime thisDay, double[] positions, int calculationMode) {
        today = DateTime.now();

        isMercuryRetrograde = false;
        isVenusRetrograde = false;
        isMarsRetrograde = false;
        // The current time set above is replaced, so all comparisons measure against thisDay
        // rather than the clock.
        today = thisDay;
        this.context = context;
        dbHelper = DataBase.getInstance(context);
        setPreferences(context);

        // positions must hold at least 18 values: 0–3 sign, 4–7 moon phase, 8–11 sun and moon
        // rise/set, and 12–17 retrograde start/end pairs for mercury, venus and mars.
        double[] sign = new double[4];
        double[] moon = new double[4];
        double[] sunmoon = new double[4];
        double[] mercuryRetro = new double[2];
        double[] venusRetro = new double[2];
        double[] marsRetro = new double[2];

        sign[0] = positions[0];
        sign[1] = positions[1];
        sign[2] = positions[2];
        sign[3] = positions[3];

        moon[0] = positions[4];
        moon[1] = positions[5];
        moon[2] = positions[6];
        moon[3] = positions[7];

        sunmoon[0] = positions[8];
        sunmoon[1] = positions[9];
        sunmoon[2] = positions[10];
        sunmoon[3] = positions[11];

        mercuryRetro[0] = positions[12];
        mercuryRetro[1] = positions[13];
        venusRetro[0] = positions[14];
        venusRetro[1] = positions[15];
        marsRetro[0] = positions[16];
        marsRetro[1] = positions[17];

        // Order matters: setMoonPhases ends in setTxtPhaseNow, which reads eSignNow, so the sign
        // has to be set first.
        setSignPhases(sign, calculationMode);
        setMoonPhases(moon);
        setRiseSet(sunmoon);
        // Each pair is a retrograde start and end as Julian days; a start of -1 leaves the flag
        // false.
        setRetrogradePlanet(Constants.MERCURY, mercuryRetro[0], mercuryRetro[1]);
        setRetrogradePlanet(Constants.VENUS, venusRetro[0], venusRetro[1]);
        setRetrogradePlanet(Constants.MARS, marsRetro[0], marsRetro[1]);
    }

    /**
     * Same as the 18-value constructor without retrograde data: the three flags stay false and the
     * start and end dates stay null.
     */
    public Day(Context context, DateTime thisDay, double[] dsign, double[] dmoon, double[] drs, int calculationMode) {
        today = DateTime.now();
        isMercuryRetrograde = false;
        isVenusRetrograde = false;
        isMarsRetrograde = false;
        today = thisDay;
        this.context = context;
        dbHelper = DataBase.getInstance(context);
        setPreferences(context);
        setSignPhases(dsign, calculationMode);
        setMoonPhases(dmoon);
        setRiseSet(drs);
    }


    /**
     * Marks the planet retrograde for this day when both dates convert, the start is not -1, and
     * either the start falls between today's midnight and tomorrow's midnight inclusive, or the
     * start lies before today's midnight and the end is at or after it. Example: start yesterday
     * and end in three days gives true through the second branch. A start two days ahead enters
     * the first branch, fails its inner test and gives false without the end being checked. Start
     * and end are stored whatever the flag; an unknown planet code stores nothing.
     */
    protected void setRetrogradePlanet(int planet, double jdNow, double jdNext) {
        boolean retrograde = false;
        DateTime dtNow = Functions.calcDateFromJulianDateUT(jdNow);
        DateTime dtNext = Functions.calcDateFromJulianDateUT(jdNext);

        if (jdNow != -1 && dtNow != null && dtNext != null) {
            // The local today shadows the field and is truncated to midnight, while the field
            // keeps its time of day.
            DateTime today = new DateTime(this.today).withTimeAtStartOfDay(); // set time to 0:00 for comparison
            DateTime tomorrow = new DateTime(today).plusDays(1); // the day after, set time also to 0:00
            if (dtNow.isEqual(today) || dtNow.isAfter(today)) {
                if (dtNow.isEqual(tomorrow) || dtNow.isBefore(tomorrow)) {
                    retrograde = true;
                }
            } else if (dtNext.isEqual(today) || dtNext.isAfter(today)) {
                retrograde = true;
            }
        }
        switch (planet) {
            case Constants.MERCURY:
                isMercuryRetrograde = retrograde;
                mercuryStart = dtNow;
                mercuryEnd = dtNext;
                break;
            case Constants.VENUS:
                isVenusRetrograde = retrograde;
                venusStart = dtNow;
                venusEnd = dtNext;
                break;
            case Constants.MARS:
                isMarsRetrograde = retrograde;
                marsStart = dtNow;
                marsEnd = dtNext;
                break;
        }
    }

    /**
     * Set the times for Sunrise, Sunset, Moonrise and Moonset
     *
     * @param rs JulianDateUT Sunrise, JulianDateUT Sunset, JulianDateUT Moonrise and JulianDateUT Moonset
     */
    public void setRiseSet(double[] rs) {
        // Each time is formatted with the stf pattern relative to today by
        // Functions.getRiseSetDateString; the ordering below compares the full DateTimes, not the
        // strings.
        DateTime srDateTime = Functions.calcDateFromJulianDateUT(rs[0]);
        DateTime ssDateTime = Functions.calcDateFromJulianDateUT(rs[1]);
        DateTime mrDateTime = Functions.calcDateFromJulianDateUT(rs[2]);
        DateTime msDateTime = Functions.calcDateFromJulianDateUT(rs[3]);
        sunRiseStr = Functions.getRiseSetDateString(today, srDateTime, stf);
        sunSetStr = Functions.getRiseSetDateString(today, ssDateTime, stf);
        moonRiseStr = Functions.getRiseSetDateString(today, mrDateTime, stf);
        moonSetStr = Functions.getRiseSetDateString(today, msDateTime, stf);
        // Lines are ordered chronologically: if the set comes before the rise, e.g. moon set in
        // the morning and rise in the afternoon, the set line is printed first; equal times also
        // put set first.
        if (srDateTime.isBefore(ssDateTime)) {
            strSunRiseSet = context.getString(R.string.rise, sunRiseStr) + "\n" + context.getString(R.string.set, sunSetStr);
        } else {
            strSunRiseSet = context.getString(R.string.set, sunSetStr) + "\n" + context.getString(R.string.rise, sunRiseStr);
        }
        if (mrDateTime.isBefore(msDateTime)) {
            strMoonRiseSet = context.getString(R.string.rise, moonRiseStr) + "\n" + context.getString(R.string.set, moonSetStr);
        } else {
            strMoonRiseSet = context.getString(R.string.set, moonSetStr) + "\n" + context.getString(R.string.rise, moonRiseStr);
        }
    }



    /**
     * Chooses the current phase with a 12-hour window around each phase instant. Within 12 hours
     * of the first event, that event is current. Within 12 hours of the second event, the next
     * phase is promoted to current. Otherwise today lies between them and the current phase is the
     * one following the first event's phase. The window bounds are strict, so exactly 12 hours
     * away counts as between.
     */
    protected void setMoonPhases(double[] moon) {
        // index 0 = phase index now, index 1 = jdNow
        // index 2 = phase index next, index 3 = jdNext
        DateTime dateNow = Functions.calcDateFromJulianDateUT(moon[1]);
        DateTime dateNext = Functions.calcDateFromJulianDateUT(moon[3]);
        DateTime dateNowMinus = dateNow.minusHours(12);
        DateTime dateNowPlus = dateNow.plusHours(12);
        DateTime dateNextMinus = dateNext.minusHours(12);
        DateTime dateNextPlus = dateNext.plusHours(12);

        eMoonPhaseNow = Functions.getPhaseFromIndex((int) moon[0]);
        eMoonPhaseNext = Functions.getPhaseFromIndex((int) moon[2]);

        // Inside an event's window both dates point to that event and the next phase becomes the
        // one following it; moonPhaseImagesStart relies on these equal dates to detect this case.
        if (today.isBefore(dateNowPlus) && today.isAfter(dateNowMinus)) {
            dtMoonPhaseCurrent = dateNow;
            dtMoonPhaseNext = dateNow;
            eMoonPhaseNext = Functions.getPhaseNext(eMoonPhaseNow);
        } else if (today.isAfter(dateNextMinus) && today.isBefore(dateNextPlus)) {
            dtMoonPhaseCurrent = dateNext;
            eMoonPhaseNow = eMoonPhaseNext;
            dtMoonPhaseNext = dateNext;
            eMoonPhaseNext = Functions.getPhaseNext(eMoonPhaseNow);
        } else {
            // Example: 20 hours after the first event and 6 days before the second, neither window
            // matches, so the current phase becomes what Functions.getPhaseNext returns for
            // moon[0]'s phase while the dates keep spanning both events.
            eMoonPhaseNow = Functions.getPhaseNext(eMoonPhaseNow);
            dtMoonPhaseCurrent = dateNow;
            dtMoonPhaseNext = dateNext;
        }
        // The text builders read the final phase fields, so they run last.
        setDatePhaseNextStr();
        setTxtPhaseNow();
    }

    /**
     * Waxing or waning phases point forward to the next event's date; new and full moon show their
     * own exact instant and then name the following phase. Both use the pattern sdf + ", " + stf,
     * which with the defaults is dd.MM.yyyy, HH:mm. Any other phase leaves the previous string,
     * null on the first call.
     */
    public void setDatePhaseNextStr() {
        if (eMoonPhaseNow == Enums.MoonPhase.increasing || eMoonPhaseNow == Enums.MoonPhase.decreasing)
            strDatePhaseNext = String.format("%s %s %s %s", context.getString(R.string.next), eMoonPhaseNext.getPhaseName(context), context.getString(R.string.on), dtMoonPhaseNext.toString(sdf + ", " + stf));
        else if (eMoonPhaseNow == Enums.MoonPhase.fullmoon || eMoonPhaseNow == Enums.MoonPhase.newmoon)
            strDatePhaseNext = String.format("%s %s. %s %s", context.getString(R.string.exact_on), dtMoonPhaseCurrent.toString(sdf + ", " + stf), context.getString(R.string.then), eMoonPhaseNext.getPhaseName(context));
    }

    protected void setTxtPhaseNow() {
        // The match key is built with + from the phase and sign ids, and the language uses the
        // upper-case lang; only the first matching row is read and no match yields an empty text.
        String sql = "SELECT * FROM dailyText WHERE matchdata = '" + (eMoonPhaseNow.getId() + eSignNow.getId()) + "' AND language = '" + lang + "' LIMIT 1";
        try {
            Cursor cr = getDB().rawQuery(sql, null);
            txtPhaseNow = (cr.moveToFirst()) ? cr.getString(cr.getColumnIndexOrThrow("textdata")) : "";
            // Meal suggestions are produced only when ActivityMain.LANG is German; otherwise the
            // meal text is empty.
            txtMeal = (ActivityMain.LANG == Enums.Language.DE) ? getMeal() : "";
            cr.close();
        } catch (SQLiteException e) {
            // On a database error the database is reinitialized and the Start activity launched;
            // if either step throws a runtime exception it is only logged, and txtPhaseNow keeps
            // its earlier value.
            try {
                dbHelper.reInitDataBase();
                Intent intent = new Intent(context, Start.class);
                context.startActivity(intent);
            } catch (RuntimeException re) {
                Log.d("Day", "reInit or restart not working");
            }
        }
    }

    /**
     * Builds array resource names from the phase enum name and the sign name, as phase_sign_veg
     * and phase_sign_all. The vegetarian array is always loaded; the other is added only when the
     * meals preference is all. An empty list makes nextInt(0) throw IllegalArgumentException,
     * which is caught, so an empty string is returned.
     */
    private String getMeal() {
        String strtmp = eMoonPhaseNow.toString() + "_" + eSignNow.getSignName();
        String strVeg = strtmp + "_veg";
        strtmp += "_all";
        String strRes = "";
        int RES_ID = Functions.getResource(context, strVeg, "array");
        ArrayList<String> myList = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(RES_ID)));
        if (meals == Enums.Meals.all) {
            RES_ID = Functions.getResource(context, strtmp, "array");
            myList.addAll(Arrays.asList(context.getResources().getStringArray(RES_ID)));
        }
        Random r = new Random();
        try {
            strRes = myList.get(r.nextInt(myList.size()));
        } catch (IllegalArgumentException ie) {
        }
        return strRes;
    }

    /**
     * Northern frame order: 0 new moon, 1–13 waxing, 14 full moon, 15–27 waning. Not final because
     * setPreferences may swap in the southern array.
     */
    private int moonImages[] = {
            R.drawable.newmoon,
            R.drawable.increasing_1,
            R.drawable.increasing_2,
            R.drawable.increasing_3,
            R.drawable.increasing_4,
            R.drawable.increasing_5,
            R.drawable.increasing_6,
            R.drawable.increasing_7,
            R.drawable.increasing_8,
            R.drawable.increasing_9,
            R.drawable.increasing_10,
            R.drawable.increasing_11,
            R.drawable.increasing_12,
            R.drawable.increasing_13,
            R.drawable.fullmoon,
            R.drawable.decreasing_1,
            R.drawable.decreasing_2,
            R.drawable.decreasing_3,
            R.drawable.decreasing_4,
            R.drawable.decreasing_5,
            R.drawable.decreasing_6,
            R.drawable.decreasing_7,
            R.drawable.decreasing_8,
            R.drawable.decreasing_9,
            R.drawable.decreasing_10,
            R.drawable.decreasing_11,
            R.drawable.decreasing_12,
            R.drawable.decreasing_13,
    };
    /**
     * Southern order keeps new and full moon at 0 and 14 but fills the waxing slots with the
     * waning frames in reverse and vice versa, e.g. slot 1 is decreasing_13.
     */
    private final int[] moonImagesSouth =   {
                                                    R.drawable.newmoon,
                                                    R.drawable.decreasing_13,
                                                    R.drawable.decreasing_12,
                                                    R.drawable.decreasing_11,
                                                    R.drawable.decreasing_10,
                                                    R.drawable.decreasing_9,
                                                    R.drawable.decreasing_8,
                                                    R.drawable.decreasing_7,
                                                    R.drawable.decreasing_6,
                                                    R.drawable.decreasing_5,
                                                    R.drawable.decreasing_4,
                                                    R.drawable.decreasing_3,
                                                    R.drawable.decreasing_2,
                                                    R.drawable.decreasing_1,
                                                    R.drawable.fullmoon,
                                                    R.drawable.increasing_13,
                                                    R.drawable.increasing_12,
                                                    R.drawable.increasing_11,
                                                    R.drawable.increasing_10,
                                                    R.drawable.increasing_9,
                                                    R.drawable.increasing_8,
                                                    R.drawable.increasing_7,
                                                    R.drawable.increasing_6,
                                                    R.drawable.increasing_5,
                                                    R.drawable.increasing_4,
                                                    R.drawable.increasing_3,
                                                    R.drawable.increasing_2,
                                                    R.drawable.increasing_1,
                                            };
    /**
     * Five frame IDs centred on the current frame, overwritten by each getMoonImages call.
     */
    private final int[] moonImageView = new int[COUNT_IMAGES];
    protected int currentMoonImage;

    /**
     * Scales the time since the last phase event to a frame slot. When the current and next dates
     * share a local date, today is inside an event's window, so the span starts 15 days earlier.
     * Example: a 14-day span is 20160 minutes, 1440 per step; 5040 minutes elapsed gives slot 3.
     * Both divisions are on long minutes and truncate. Slot 0 is raised to 1. Then new moon forces
     * 0, full moon 14, waning adds 14 (3 becomes 17), waxing keeps the value, and any other phase
     * gives 0.
     */
    private void moonPhaseImagesStart() {
        // First either use dtMoonPhaseCurrent or minus 15 days
        DateTime dtUse = (dtMoonPhaseCurrent.toLocalDate().compareTo(dtMoonPhaseNext.toLocalDate()) == 0) ? dtMoonPhaseCurrent.minusDays(15) : dtMoonPhaseCurrent;

        // How much time has passed since the new PHASE
        Duration diffNow = new Duration(dtUse, today);
        // What is the total time between two new moons
        Duration diffMax = new Duration(dtUse, dtMoonPhaseNext);
        // What is factor of time indexed on the FULL phase, so int between 0 and COUNT_PHASES
        int imageIndex = (int) Math.floor(diffNow.getStandardMinutes() / (diffMax.getStandardMinutes() / COUNT_PHASES));
        // Now add the IMAGES Offset, that is between 0 and NEW and between 14 and FULL
        imageIndex = (imageIndex == 0) ? 1 : imageIndex;
        if (eMoonPhaseNow == Enums.MoonPhase.newmoon)
            imageIndex = 0;
        else if (eMoonPhaseNow == Enums.MoonPhase.fullmoon)
            imageIndex = 14;
        else if (eMoonPhaseNow == Enums.MoonPhase.decreasing)
            imageIndex += 14;
        else if (eMoonPhaseNow != Enums.MoonPhase.increasing)
            imageIndex = 0;

        setMoonPhaseImages(imageIndex);
    }

    /**
     * Now generates an array of images for a moon animation
     *
     * @param imageIndex The start point to generate the images, int between 0 and 28
     */
    private void setMoonPhaseImages(int imageIndex) {
        // Wraps each offset once around the 28 frames, e.g. imageIndex 27 gives 25, 26, 27, 0, 1
        // and imageIndex 0 gives 26, 27, 0, 1, 2; the middle frame also becomes currentMoonImage.
        int c = 0;
        for (int i = -2; i <= 2; i++) {
            int index = imageIndex + i;
            if (index > 27)
                index = index - 28;
            else if (index < 0)
                index = index + 28;
            moonImageView[c++] = moonImages[index];
            if (i == 0)
                currentMoonImage = moonImages[index];
        }
    }

    /**
     * Replaces only the sign; eSignNext and the element resources and descriptions from
     * setSignInfos are not recomputed.
     */
    protected void setSignCurrent(Enums.Sign eSignNow) {
        this.eSignNow = eSignNow;
    }

    protected void setSignPhases(double[] sign, int calculationMode) {
        // index 0 = degree
        // index 1 = jdNow
        // index 2 = jdNext
        // index 3 = jdVoC
        eSignNow = Functions.getSignFromDegrees(sign[0], calculationMode);
        dtSignNow = Functions.calcDateFromJulianDateUT(sign[1]);
        dtSignNext = Functions.calcDateFromJulianDateUT(sign[2]);
        eSignNext = Functions.getNextSign(eSignNow);
        dtVoidOfCourse = Functions.calcDateFromJulianDateUT(sign[3]);
        // voidOfCourse is only raised, never cleared, so a later call with a future void-of-course
        // start keeps an earlier true.
        if (today.isAfter(dtVoidOfCourse)) {
            voidOfCourse = true;
        }
        setSignInfos();
    }

    /**
     * Everything derives from the current sign's element name el: the drawables element_el,
     * plant_el and food_el and the strings el, day_el, food_el and fruits_el are resolved by name.
     * The query then fills one description per quality row (food, element, quality, plants,
     * compared case-insensitively). Other rows are ignored, and missing rows leave the earlier
     * value, null at first.
     */
    private void setSignInfos() {
        String el = eSignNow.getSignElement().toString();
        elementImg = Functions.getResource(context, ("element_" + el), "drawable");
        qualityImg = eSignNow.getSignElement().getQualityIconResID();
        fruitsImg = Functions.getResource(context, "plant_" + el, "drawable");
        foodImg = Functions.getResource(context, "food_" + el, "drawable");
        strElement = Functions.getResource(context, el, "string");
        strDayElement = Functions.getResource(context, "day_" + el, "string");
        strFoodElement = Functions.getResource(context, "food_" + el, "string");
        strPlantElement = Functions.getResource(context, "fruits_" + el, "string");
        String sql = "SELECT quality, desc FROM elementQualities WHERE element = '" + el + "' AND language = '" + lang.toLowerCase() + "'";
        try {
            Cursor cr = getDB().rawQuery(sql, null);
            if (cr.moveToFirst()) {
                do {
                    String quality = cr.getString(cr.getColumnIndexOrThrow("quality"));
                    if (quality.equalsIgnoreCase("food")) {
                        foodDesc = cr.getString(cr.getColumnIndexOrThrow("desc"));
                    } else if (quality.equalsIgnoreCase("element")) {
                        elementDesc = cr.getString(cr.getColumnIndexOrThrow("desc"));
                    } else if (quality.equalsIgnoreCase("quality")) {
                        qualityDesc = cr.getString(cr.getColumnIndexOrThrow("desc"));
                    } else if (quality.equalsIgnoreCase("plants")) {
                        plantsDesc = cr.getString(cr.getColumnIndexOrThrow("desc"));
                    }
                } while (cr.moveToNext());
            }
            cr.close();
        } catch (SQLiteException e) {
            dbHelper.reInitDataBase();
            try {
                Intent intent = new Intent(context, Start.class);
                // FLAG_ACTIVITY_NEW_TASK lets the start succeed when context is not an Activity;
                // failures here are printed, not rethrown.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (RuntimeException re) {
                re.printStackTrace();
            }
        }
    }

    /**
     * Latitude 0, the default, counts as northern. The stored language and meals values are
     * indexes into their enum's values(), so an index outside the enum throws
     * ArrayIndexOutOfBoundsException.
     */
    protected void setPreferences(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        lat = prefs.getFloat("lat", 0);
        lng = prefs.getFloat("lng", 0);
        if(lat < 0) {
            moonImages = moonImagesSouth;
        }
        // Joda-Time patterns used by the phase date strings and the rise/set formatting.
        sdf = prefs.getString("date_format", "dd.MM.yyyy");
        stf = prefs.getString("time_format", "HH:mm");
        int int_lang = prefs.getInt("language", 0);
        lang = Enums.Language.values()[int_lang].getAbbrev().toUpperCase();
        int int_meals = prefs.getInt("meals", 0);
        meals = Enums.Meals.values()[int_meals];
    }

    public DateTime getDtMoonPhaseCurrent() {
        return dtMoonPhaseCurrent;
    }

    public DateTime getDtMoonPhaseNext() {
        return dtMoonPhaseNext;
    }

    /**
     * Resolves a string resource named after the phase enum constant.
     */
    public String getStrPhaseCurrent() {
        return context.getString(Functions.getResource(context, eMoonPhaseNow.toString(), "string"));
    }

    public DateTime getToday() {
        return today;
    }

    public DateTime getDtSignNow() {
        return dtSignNow;
    }

    public DateTime getDtSignNext() {
        return dtSignNext;
    }

    /**
     * Both this and getStrDtVoidOfCourse return the void-of-course start as a DateTime, not a
     * string.
     */
    public DateTime getDtVocStart() {
        return dtVoidOfCourse;
    }

    public DateTime getStrDtVoidOfCourse() {
        return dtVoidOfCourse;
    }

    public Enums.MoonPhase geteMoonPhaseNow() {
        return eMoonPhaseNow;
    }

    public String getStrSignNow() {
        return context.getString(eSignNow.getStrResID());
    }

    /**
     * Unlike getStrSignNow, the next sign's label is looked up by the enum constant name.
     */
    public String getStrSignNext() {
        return context.getString(Functions.getResource(context, eSignNext.toString(), "string"));
    }

    public int getImgSignNow() {
        return eSignNow.getSignImg();
    }

    public int getImgSignNext() {
        return eSignNext.getSignImg();
    }

    public Enums.Sign geteSignNext() {
        return eSignNext;
    }

    public Enums.Sign geteSignNow() {
        return eSignNow;
    }

    public boolean isVoidOfCourse() {
        return voidOfCourse;
    }

    public String getTxtPhaseNow() {
        return txtPhaseNow;
    }

    public String getTxtMeal() {
        return txtMeal;
    }

    public String getStrMoonRiseSet() {
        return strMoonRiseSet;
    }

    public String getStrSunRiseSet() {
        return strSunRiseSet;
    }

    public int getStrElement() {
        return strElement;
    }

    public int getStrDayElement() {
        return strDayElement;
    }

    public int getStrFoodElement() {
        return strFoodElement;
    }

    public int getStrPlantElement() {
        return strPlantElement;
    }

    public String getQualityDesc() {
        return qualityDesc;
    }

    public String getFoodDesc() {
        return foodDesc;
    }

    public String getElementDesc() {
        return elementDesc;
    }

    public String getPlantsDesc() {
        return plantsDesc;
    }

    public int getElementImg() {
        return this.elementImg;
    }

    public int getQualityImg() {
        return this.qualityImg;
    }

    public int getFruitsImg() {
        return fruitsImg;
    }

    public int getFoodImg() {
        return foodImg;
    }

    /**
     * Resource names combine a prefix with the sign name; body_ plus the name is read here as a
     * string and in getBodyzoneImg as a drawable.
     */
    public int getStrSignBodyzones() {
        String strtmp = "body_";
        strtmp += (eSignNow.getSignName());
        return Functions.getResource(context, strtmp, "string");
    }

    /**
     * Organs are keyed by the element, not the sign.
     */
    public int getStrOrgans() {
        String strtmp = "organ_";
        strtmp += eSignNow.getSignElement().toString();
        return Functions.getResource(context, strtmp, "string");
    }

    public int getBodyzoneImg() {
        String strtmp = "body_";
        strtmp += (eSignNow.getSignName());
        return Functions.getResource(context, strtmp, "drawable");
    }

    public int getBodyzoneDesc() {
        String strtmp = "body_alternative_";
        strtmp += (eSignNow.getSignName());
        return Functions.getResource(context, strtmp, "string");
    }

    public int getYogaDesc() {
        String strtmp = "yoga_";
        strtmp += eSignNow.getSignName();
        return Functions.getResource(context, strtmp, "string");
    }

    /**
     * Recomputes the frames from today and the phase dates on every call and returns the same
     * array instance, so a caller that keeps it sees the frames of later calls.
     */
    public int[] getMoonImages() {
        moonPhaseImagesStart();
        return moonImageView;
    }

    /**
     * Closes the readable database obtained from the helper, then the helper itself.
     */
    public void closeDB() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.close();
        dbHelper.close();
    }

    protected SQLiteDatabase getDB() {
        return dbHelper.getReadableDatabase();
    }

    /**
     * Phase name of eMoonPhaseNext followed by the exact_on string, with no date appended.
     */
    public String getPhaseNextExactStr() {
        return eMoonPhaseNext.getPhaseName(context) + " " + context.getString(R.string.exact_on);
    }

    public String getDatePhaseNextStr() {
        return strDatePhaseNext;
    }

    public String getSdf() {
        return sdf;
    }

    public String getStf() {
        return stf;
    }

    /**
     * Only replaces the reference time; phase, sign, rise/set and retrograde results computed
     * earlier are not refreshed, though getMoonImages uses the new value.
     */
    public void setToday(DateTime today) {
        this.today = today;
    }

    public boolean isRetrogradeMercury() {
        return isMercuryRetrograde;
    }

    public boolean isRetrogradeVenus() {
        return isVenusRetrograde;
    }

    public boolean isRetrogradeMars() {
        return isMarsRetrograde;
    }

    /**
     * True when any of the three planets is retrograde on this day.
     */
    public boolean isRetrogradePlanet() {
        return isMarsRetrograde || isVenusRetrograde || isMercuryRetrograde;
    }

    public String getSunRiseStr() {
        return sunRiseStr;
    }

    public String getSunSetStr() {
        return sunSetStr;
    }

    public String getMoonRiseStr() {
        return moonRiseStr;
    }

    public String getMoonSetStr() {
        return moonSetStr;
    }

    public DateTime getMercuryStart() {
        return mercuryStart;
    }

    public DateTime getMercuryEnd() {
        return mercuryEnd;
    }

    public DateTime getVenusStart() {
        return venusStart;
    }

    public DateTime getVenusEnd() {
        return venusEnd;
    }

    public DateTime getMarsStart() {
        return marsStart;
    }

    public DateTime getMarsEnd() {
        return marsEnd;
    }

    public double getLat() {
        return lat;
    }
}
