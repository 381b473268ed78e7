/*
 * Wraps native calculation methods from the SwissephJNI library and feeds them the latitude,
 * longitude and calculation mode read from the default shared preferences in the constructor. The
 * Java helpers convert Joda DateTimes to Julian day values with Functions.getJDFromUT, call a
 * native method, and return the raw array, a Day object, a sign-based background resource or a
 * DateTime. Preferences are read only once, in the constructor, so a Moon created before a
 * preference change keeps the old location and mode until a new instance is made.
 */
package de.valsania.android.objects;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import de.valsania.android.calculations.Enums;
import de.valsania.android.calculations.Functions;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class Moon {

    static {
        // Runs once when the class is initialised; every native method below depends on this
        // library being loaded.
        System.loadLibrary("SwissephJNI");
    }

    /**
     * Starting values only; the constructor always replaces all three from preferences or from the
     * enum defaults.
     */
    private double lat = -33.86667, lng = 151.2;
    private int calculationMode = 0;
    private final Context context;

    public Moon(Context context) {

        this.context = context;

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The casts require the enum defaults to be a Float and an Integer, otherwise they throw
        // ClassCastException; the stored floats are widened to double.
        lat = sp.getFloat(Enums.PREF_KEYS.Latitude.getKey(), (Float) Enums.PREF_KEYS.Latitude.getDefaultValue());
        lng = sp.getFloat(Enums.PREF_KEYS.Longitude.getKey(), (Float) Enums.PREF_KEYS.Longitude.getDefaultValue());
        calculationMode = sp.getInt(Enums.PREF_KEYS.CalculationMode.getKey(), (Integer) Enums.PREF_KEYS.CalculationMode.getDefaultValue());
    }

    public native double[] calculateSigns(int year, int month, int day, int hour, int min, int sec, boolean lt, int mode);

    public native double[] calculateSignsForOneWeek(double jd, int mode);

    public native double getVocForOneDay(double jd_start, double jd_end, double degree_start, double degree_end, int mode);

    public native double[] calculateRiseAndSet(double jd, double lat, double lng);

    public native double[] calculateAllDataForOneDay(double jd, double jd_midnight, boolean FetchPhotos, int mode, double lat, double lng);

    public native double[] calculateAllDataForOneMonth(double jd_start, double jd_end, int mode);

    public native double[] calculateMoonPhasesForOneYear(double jd_start, double jd_end);

    public native double[] calculateRetrogradeForOneYear(double jd_start, double jd_end, int mode, int planet);

    public int getBackroundImg(DateTime dateTime) {
        // Shifting to UTC makes the year, month, day and time fields passed below UTC clock
        // values; only element 0 of the native result is used, as the degree that selects the
        // sign.
        dateTime = dateTime.withZone(DateTimeZone.UTC);

        double degree = calculateSigns(dateTime.getYear(), dateTime.getMonthOfYear(), dateTime.getDayOfMonth(), dateTime.getHourOfDay(), dateTime.getMinuteOfHour(), dateTime.getSecondOfMinute(), false, calculationMode)[0];
        Enums.Sign sign = Functions.getSignFromDegrees(degree, calculationMode);
        return Functions.getBackgroundResource(context, sign.getSignElement());
    }

    public Day getDayForOneDate(DateTime dateTime) {
        // Midnight is taken in the zone of the given DateTime and then expressed in UTC, so at
        // UTC+2 the local midnight becomes 22:00 UTC of the previous day; the native call gets
        // both this instant and the exact given instant.
        DateTime date = new DateTime(dateTime).withTime(0, 0, 0, 0).toDateTime(DateTimeZone.UTC);
        double[] data = calculateAllDataForOneDay(Functions.getJDFromUT(dateTime.toDateTime(DateTimeZone.UTC)), Functions.getJDFromUT(date), true, calculationMode, lat, lng);

        return new Day(context, dateTime, data, calculationMode);
    }

    public ArrayList<Day> getDaysForOneWeek(DateTime dateTime) {
        // Starting three days earlier makes the given date the fourth entry, i == 3, which is the
        // only day filled with full data by getDayForOneDate.
        dateTime = dateTime.minusDays(3);
        double jd = Functions.getJDFromUT(dateTime);
        double[] arr = calculateSignsForOneWeek(jd, calculationMode);

        // arr[0] is read as the starting degree and arr[2] onwards as Julian dates of sign
        // changes; arr[1] is not read here.
        Enums.Sign sign = Functions.getSignFromDegrees(arr[0], calculationMode);
        int position = 2;
        DateTime dt_change = Functions.calcDateFromJulianDateUT(arr[position]);
        ArrayList<Day> days = new ArrayList<>();

        for (int i = 0; i < 7; i++) {
            // Only the day of month is compared, and at most one change is consumed per day; the
            // native array must hold an entry after each one consumed, or arr[position] throws.
            if (dateTime.getDayOfMonth() == dt_change.getDayOfMonth()) {
                position++;
                dt_change = Functions.calcDateFromJulianDateUT(arr[position]);
                sign = Functions.getNextSign(sign);
            }

            Day day;
            if (i == 3) {
                DateTime date = new DateTime(dateTime.withZone(DateTimeZone.getDefault()));
                day = getDayForOneDate(date);
            } else {
                // The other six days carry only their date and the sign running at that point.
                day = new Day(context);
                DateTime date = new DateTime(dateTime.withZone(DateTimeZone.getDefault()));
                day.setToday(date);
                day.setSignCurrent(sign);
            }
            days.add(day);
            dateTime = dateTime.plusDays(1);
        }
        return days;
    }

    public double[] getDaysForOneMonth(DateTime dateTime) {
        // The month window runs from midnight of the given date to midnight of the same day one
        // month later, both in UTC.
        DateTime dateTime_start = new DateTime(dateTime).withTime(0, 0, 0, 0).toDateTime(DateTimeZone.UTC);
        DateTime dateTime_end = new DateTime(dateTime.plusMonths(1)).withTime(0, 0, 0, 0).toDateTime(DateTimeZone.UTC);

        double jd_start = Functions.getJDFromUT(dateTime_start);
        double jd_end = Functions.getJDFromUT(dateTime_end);
        return calculateAllDataForOneMonth(jd_start, jd_end, calculationMode);
    }

    public double[] getPhasesForOneYear(double jd_start, double jd_end) {
        return calculateMoonPhasesForOneYear(jd_start, jd_end);
    }

    public double[] getRetrogradeForOneYear(double jd_start, double jd_end, int planet) {
        return calculateRetrogradeForOneYear(jd_start, jd_end, calculationMode, planet);
    }

    public DateTime calculateVoc(DateTime dt_today, DateTime dt_tomorrow, Enums.Sign current_sign) {
        // In mariathun mode the sign boundaries come from Functions.getFacticZodiacDegree;
        // otherwise each sign spans 30 degrees, so a sign with ordinal 3 starts at 90 and one with
        // ordinal 4 at 120.
        double degree_from = calculationMode == Enums.CalculationModes.mariathun.getIndex() ? Functions.getFacticZodiacDegree(current_sign.ordinal()) : current_sign.ordinal() * 30;
        double degree_to = calculationMode == Enums.CalculationModes.mariathun.getIndex() ? Functions.getFacticZodiacDegree(Functions.getNextSign(current_sign).ordinal()) : Functions.getNextSign(current_sign).ordinal() * 30;
        return Functions.calcDateFromJulianDateUT(getVocForOneDay(Functions.getJDFromUT(dt_today), Functions.getJDFromUT(dt_tomorrow), degree_from, degree_to, calculationMode));
    }

}
