/*
 * Static helpers for the calculations: lookups from stored indexes and strings to Enums values,
 * theme-dependent backgrounds and colours, conversion between Julian Day numbers and Joda
 * DateTime, and mapping an ecliptic degree to a sign. getSignFromDegrees uses either plain 30°
 * signs or the uneven starts in getFacticZodiacDegree, tested through isBetweenDegrees.
 * getJDFromUT and calcDateFromJulianDateUT are inverse date algorithms that share SECONDS_DAY. The
 * theme helpers read the global Constants.THEME.
 */
package de.valsania.android.calculations;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.View;

import androidx.core.content.ContextCompat;

import de.valsania.android.Constants;
import de.valsania.android.R;
import de.valsania.android.settings.Keys;

import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeComparator;
import org.joda.time.DateTimeZone;
import org.joda.time.IllegalFieldValueException;

public class Functions {

    /**
     * Seconds in a day, used to turn a day fraction into seconds and back.
     */
    final static double SECONDS_DAY = 86400.0;

    /**
     * Compares the language index to the language values
     * @param index
     * @return Language
     */
    public static Enums.Language getLanguageByValue(int index) {
        for (Enums.Language l : Enums.Language.values()) {
            if (l.getIndex() == index) return l;
        }
        // No index match falls back to English.
        return Enums.Language.EN;
    }
    /**
     * Compares the language abbreviation to the language values
     * @param abbr
     * @return Language
     */
    public static Enums.Language getLanguageByString(String abbr) {
        for (Enums.Language l : Enums.Language.values()) {
            // A null abbr matches no entry and so also ends at English.
            if (l.getAbbrev().equalsIgnoreCase(abbr)) return l;
        }
        return Enums.Language.EN;
    }
    /**
     * Returns newmoon for index 0, otherwise fullmoon.
     * @param index
     * @return MoonPhase
     */
    public static Enums.MoonPhase getPhaseFromIndex(int index) {
        // Any index other than 0 gives fullmoon.
        return index == 0 ? Enums.MoonPhase.newmoon : Enums.MoonPhase.fullmoon;
    }

    public static Enums.MoonPhase getPhaseNext(Enums.MoonPhase phase) {
        switch (phase) {
            case newmoon:return Enums.MoonPhase.increasing;
            case fullmoon:return Enums.MoonPhase.decreasing;
            case increasing:return Enums.MoonPhase.fullmoon;
            // Cycle newmoon, increasing, fullmoon, decreasing; decreasing and any other constant
            // lead back to newmoon.
            default:return Enums.MoonPhase.newmoon;
        }
    }

    public static int getResource(Context actContext, String idName, String type) {
        // getIdentifier returns 0 when no resource has this name and type.
        return actContext.getResources().getIdentifier(idName, type, actContext.getPackageName());
    }

    public static String getRiseSetDateString(DateTime withDate, DateTime riseset, String formatString) {
        String returnDate = "--";
        // Only the date parts are compared, so a time on another calendar day than withDate shows
        // as "--".
        if (DateTimeComparator.getDateOnlyInstance().compare(riseset, withDate) == 0) {
            returnDate = riseset.toString(formatString);
        }
        return returnDate;
    }

    public static void setColors(Context applicationContext) {
        SharedPreferences sp = applicationContext.getSharedPreferences("color_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor spEdit = sp.edit();
        for (Keys.COLOR_KEY colorKey : Keys.COLOR_KEY.values()) {
            // Each COLOR_KEY name must match a color resource; if not, the id is 0 and getString
            // throws.
            String color = applicationContext.getResources().getString(getResource(applicationContext, colorKey.toString(), "color"));
            spEdit.putString("color_" + colorKey, color);
        }
        // apply writes the prefs asynchronously, but the in-memory values are visible at once.
        spEdit.apply();
    }

    public static int getBackroundColor(Context applicationContext) {
        return Constants.THEME == Enums.Themes.dark_blank
                ? ContextCompat.getColor(applicationContext, R.color.background_color_dark_blank)
                : ContextCompat.getColor(applicationContext, R.color.background_color_light_blank);
    }

    /**
     * Calculates Gregorian Date from Julian Day.
     * Gregorian calendar has 3 leap years per 400 years less than Julian one.
     * Lilian adjust calendar is reduced by 10 days. (From 15.10.1582)
     */
    public static DateTime calcDateFromJulianDateUT(double jd) {

        // -1 is taken as "no value" and gives null.
        if (jd == -1) return null;

        int Z, A, B, C, D, E, I, month, year, day, hours, minutes, seconds;
        double F, floatDay, jdnoon, tempHours, tempMinutes, tempSeconds;

        jdnoon = jd + 0.5;
        Z = (int)Math.floor(jdnoon);
        F = jdnoon - Z;
        // Day numbers at or above 2299161 get the Gregorian century correction; lower ones are
        // read as Julian calendar dates.
        if (Z >= 2299161) {
            I = (int)((Z - 1867216.25) / 36524.25);
            A = Z + 1 + I - I / 4;
        } else {
            A = Z;
        }
        B = A + 1524;
        C = (int)((B - 122.1)/365.25);
        D = (int)(365.25 * C);
        E = (int)((B - D) / 30.6001);
        floatDay =  B - D + F - (int)(30.6001 * E);

        // Example: jd 2451545.0 gives Z 2451545, F 0.5, I 15, A 2451558, B 2453082, C 6715, D
        // 2452653, E 14, floatDay 1.5, so day 1, month 1, year 2000 at 12:00:00 UTC.
        day = (int)floatDay;

        if (E < 14) {
            month = E - 1;
        } else {
            month = E - 13;
        }
        if (month > 2) {
            year = C - 4716;
        } else {
            year = C - 4715;
        }

        tempSeconds = (floatDay - day) * SECONDS_DAY;
        tempHours = tempSeconds / 3600.0;
        hours = (int)tempHours;
        tempMinutes = (tempHours-hours) * 60.0;
        minutes = (int)tempMinutes;
        // Each part is truncated, not rounded, so a value a hair under a full second loses it.
        seconds = (int)(((tempMinutes - minutes) * 60.0));
        try {
            // Built in UTC, then shown in the device's default zone; impossible field values give
            // null.
            return new DateTime(year, month, day, hours, minutes, seconds, DateTimeZone.UTC)
                    .withZone(DateTimeZone.getDefault());
        } catch (IllegalFieldValueException ex) {
            return null;
        }
    }

    /**
     * Returns the next sign of the zodiac wheel.
     * @param current Current sign
     * @return Next sign
     */
    public static Enums.Sign getNextSign(Enums.Sign current) {
        // Relies on the declaration order of Enums.Sign: PI wraps to AR, and any other sign takes
        // the next constant.
        return current == Enums.Sign.PI ? Enums.Sign.AR : Enums.Sign.values()[current.ordinal() + 1];
    }
    /**
     * Returns the previous sign of the zodiac wheel.
     * @param current Current sign
     * @return Previous sign
     */
    public static Enums.Sign getPreviousSign(Enums.Sign current) {
        return current == Enums.Sign.AR ? Enums.Sign.PI : Enums.Sign.values()[current.ordinal() - 1];
    }

    /**
     * Returns underlying Sign of the zodiac wheel which is depending of the facticZodiacDegree-
     * calculation (legal stellar gap) or the zodiac degree.
     * @param degree Current zodiac degree, always between 0° and <360°
     * @param calculationMode Current calculation mode
     * @return Sign
     */
    public static Enums.Sign getSignFromDegrees(double degree, int calculationMode) {
        int signIndex = 0;
        // Mariathun mode tests each of the 12 uneven arcs in turn; if none matches, index 0 stays.
        if (calculationMode == Enums.CalculationModes.mariathun.getIndex()) {
            for (int i=0; i<12; i++) {
                // For i = 11 the arc runs from 350 to getFacticZodiacDegree(12), which falls to
                // the default 28, so it wraps past 0: degree 5 matches only there and gives sign
                // index 11.
                if (isBetweenDegrees(degree, getFacticZodiacDegree(i), getFacticZodiacDegree(i + 1))) {
                    signIndex = i;
                    break;
                }
            }
        } else {
            // Plain mode: 30° per sign, e.g. 45 gives index 1; 360 or more would give 12+, which
            // is reset to 0.
            signIndex = (int) Math.floor(degree / 30);
            if (signIndex > 11) signIndex = 0; // security
        }
        return Enums.Sign.values()[signIndex];
    }

    public static void setBackgroundResource(View view, Resources.Theme theme, Enums.SignElement signElement) {
        int backgroundResource = R.attr.imgBackWater;
        // Only the dark and light themes use element images; any other theme gets a plain colour.
        if (Constants.THEME == Enums.Themes.dark || Constants.THEME == Enums.Themes.light) {
            switch (signElement) {
                case fire:
                    backgroundResource = R.attr.imgBackFire;
                    break;
                case earth:
                    backgroundResource = R.attr.imgBackEarth;
                    break;
                case air:
                    backgroundResource = R.attr.imgBackAir;
                    break;
                default:
                    break;
            }
            // Resolves the element attribute through the chosen theme style to a drawable id; 0 if
            // the style does not define it.
            TypedArray ta = theme.obtainStyledAttributes(
                    Constants.THEME == Enums.Themes.dark ? R.style.Theme_App_Dark
                            : R.style.Theme_App_Light, new int[] {backgroundResource});
            backgroundResource = ta.getResourceId(0, 0);
            ta.recycle();
            view.setBackgroundResource(backgroundResource);
        } else {
            view.setBackgroundColor(Functions.getBackroundColor(view.getContext()));
        }
    }

    public static int getBackgroundResource(Context context, Enums.SignElement signElement) {
        // In image themes the return value is a drawable id; in any other theme it is a colour
        // value, not a resource id, so callers must know which theme is active.
        if (Constants.THEME == Enums.Themes.dark || Constants.THEME == Enums.Themes.light) {
            int backgroundResource = R.attr.imgBackWater;
            switch (signElement) {
                case fire:
                    backgroundResource = R.attr.imgBackFire;
                    break;
                case earth:
                    backgroundResource = R.attr.imgBackEarth;
                    break;
                case air:
                    backgroundResource = R.attr.imgBackAir;
                    break;
                default:
                    break;
            }
            TypedArray ta = context.getTheme().obtainStyledAttributes(
                    Constants.THEME == Enums.Themes.dark ? R.style.Theme_App_Dark
                            : R.style.Theme_App_Light, new int[] {backgroundResource});
            backgroundResource = ta.getResourceId(0, 0);
            ta.recycle();
            return backgroundResource;
        } else {
            return Functions.getBackroundColor(context);
        }
    }

    /**
     * Calculates Julian Date for Universal Time (UT):
     * -Gregorian calendar has 3 leap years per 400 years less than Julian one.
     * -Lilian adjust calendar is reduced by 10 days. (From 15.10.1582)
     * @param when
     * @return Julian date as double
     */
    public static double getJDFromUT(DateTime when) {
        double jdut;
        int year, mo, dn, m, y, c, x1, x2, x3;
        year = when.getYear();
        mo = when.getMonthOfYear();
        dn = when.getDayOfMonth();
        // Fields are read in the DateTime's own zone, so a UT result needs the argument in UTC.
        boolean julreg = isJulianDate(year, mo, dn);
        m = mo > 2 ? mo : mo + 12;
        y = mo > 2 ? year : year-1;
        jdut = dn + (when.getHourOfDay() / 24.0) + (when.getMinuteOfHour() / 1440.0)
                + (when.getSecondOfMinute() / SECONDS_DAY);
        // Gregorian correction: for y 1999, c is 19 and x3 is 4 + (2 - 19) = -13; Julian dates add
        // nothing.
        x3 = julreg ? 0 : ((c = y/100) / 4) + (2-c);
        x1 = (int) ((y+4716) * 365.25);
        // ++m raises m before the multiply, e.g. January becomes 13, then 14, giving 428.
        x2 = (int) (++m * 30.6001);
        // Example: 2000-01-01 12:00 gives 1.5 + 2452653 + 428 - 13 - 1524.5 = 2451545.0, the value
        // calcDateFromJulianDateUT turns back into that date.
        return (jdut + x1 + x2 + x3 - 1524.5);
    }

    public static long getOffsetMinutes(DateTime date) {
        DateTimeZone timeZone = DateTimeZone.getDefault();
        // Offset of the default zone at that instant, daylight saving included, e.g. 3600000 ms
        // gives 60 minutes.
        long millis = timeZone.getOffset(date.getMillis());
        return TimeUnit.MILLISECONDS.toMinutes(millis);
    }

    /**
     * Returns the astrological degree where the given sign begins in the
     * facticZodiacDegree-calculation (legal stellar gap), for Mariathun calculations.
     * @param index index of Enums.Sign; any other value gives the degree of index 0
     * @return double
     */
    public static double getFacticZodiacDegree (int index) {
        double degree;
        switch (index) {
            case 1:
                degree = 52;
                break;
            case 2:
                degree = 88;
                break;
            case 3:
                degree = 116;
                break;
            case 4:
                degree = 137;
                break;
            case 5:
                degree = 172;
                break;
            case 6:
                degree = 218;
                break;
            case 7:
                degree = 236;
                break;
            case 8:
                degree = 267;
                break;
            case 9: // Beginning Capricorn
                degree = 297;
                break;
            case 10:
                degree = 325;
                break;
            case 11:
                degree = 350;
                break;
            default:
                // Index 0 and every other value, including 12, give 28, which lets
                // getSignFromDegrees pass i + 1 = 12 to close the wheel.
                degree = 28;
        }
        return degree;
    }

    private static boolean isBetweenDegrees(double actual, double start, double end) {
        // Logic for forwards or backwards (true or false)
        if ((end - start % 360 + 360) % 360 > 180) {
            double temp;
            temp = start;
            start = end;
            end = temp;
        }
        // If start is not above end, the range is the half-open [start, end); otherwise it wraps
        // through 0 and matches actual >= start or actual < end, e.g. 350 to 28 matches both 355
        // and 10.
        return (actual == start || actual == end) && end == start || start <= end ? actual >= start && actual < end
                : actual >= start || actual < end;
    }

    /**
     * Functions determines if the date is julian or gregorian.
     * @param year
     * @param mo
     * @param da
     * @return Julian:true, Gregorian:false
     */
    private static boolean isJulianDate(int year, int mo, int da) {
        // Days up to 4 October 1582 count as Julian; 5 October onward count as Gregorian.
        if (year < 1582) return true;
        else if (year > 1582) return false;
        else if (mo < 10) return true;
        else if (mo > 10) return false;
        else return da < 5;
    }

}
