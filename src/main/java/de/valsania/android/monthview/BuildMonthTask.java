/*
 * Builds the CalendarDay list for the month containing the given date, as a Callable. It takes one
 * packed double array from Moon.getDaysForOneMonth and splits it into phase data, a two-value moon
 * phase array, sign data and three retrograde date pairs. It then walks every day of the month,
 * keeping a window of previous, current and next sign change dates and recording the exact date of
 * principal moon phases. In grid mode, blank days are added before and after the month so the list
 * fills whole weeks of seven.
 */
package de.valsania.android.monthview;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import de.valsania.android.calculations.Enums;
import de.valsania.android.calculations.Functions;
import de.valsania.android.dayview.ItemText;
import de.valsania.android.objects.Moon;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeComparator;

public class BuildMonthTask implements Callable<ArrayList<CalendarDay>>
{
    private final Context context;
    private final ItemText activity;
    private DateTime calendar;
    private final int firstDayOfWeek;
    private final boolean showDaysAsList;
    /**
     * Calculation mode read from preferences in the constructor and passed on when the start
     * degree is turned into a sign.
     */
    private int sidereal = 0;

    public BuildMonthTask(Context context, DateTime calendar, int firstDayOfWeek, ItemText activity, boolean showDaysAsList)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        sidereal = prefs.getInt(Enums.PREF_KEYS.CalculationMode.getKey(), (Integer) Enums.PREF_KEYS.CalculationMode.getDefaultValue());
        this.context = context;
        this.calendar = calendar;
        this.activity = activity;
        this.firstDayOfWeek = firstDayOfWeek;
        this.showDaysAsList = showDaysAsList;
    }


    @Override
    public ArrayList<CalendarDay> call() throws Exception
    {
        ArrayList<CalendarDay> days = new ArrayList<>();
        // Always starts from day 1, whatever day of the month was passed in.
        calendar = calendar.withDayOfMonth(1);

        final int coordinatesID = 0;


        // firstDayOfWeek indexes Enums.WeekDay.values(), and the result is compared with Joda's
        // getDayOfWeek below.
        int firstDay = Enums.WeekDay.values()[firstDayOfWeek].getCalDay();

        // Add empty buttons at the beginning to fill up first row
        if(!showDaysAsList && calendar.getDayOfWeek() != firstDay)
        {
            DateTime tempCalendar = new DateTime(calendar);

            // Steps back one day at a time, inserting at index 0 so the fillers stay in date
            // order; a month starting on Wednesday with Monday first adds Tuesday, then Monday in
            // front of it.
            while(tempCalendar.getDayOfWeek() != firstDay)
            {
                tempCalendar = tempCalendar.minusDays(1);
                days.add(0, new CalendarDay(new DateTime(tempCalendar), context));
            }
        }

        // Prepare and instantiate data object to build moon phases
        Moon moon = new Moon(context);
        double[] moonData = moon.getDaysForOneMonth(calendar);
        // moonData[0] and [1] hold the element counts used to slice the array below.
        int phaseDataCount = (int) moonData[coordinatesID];
        int signDataCount = (int) moonData[coordinatesID + 1];

        // Containers for indices of arrays
        int signDataStart = phaseDataCount + 2;
        // Layout for phaseDataCount 10 and signDataCount 14: phase data [2..9], moon phases
        // [10..11], sign data [12..25], then the Mercury pair [26..27], the Venus pair [28..29]
        // and the Mars pair [30..31].
        int mercuryRetroStart = signDataStart + signDataCount;
        int venusRetroStart = mercuryRetroStart + 2;
        int marsRetroStart = venusRetroStart + 2;

        // Prepare data container
        PhaseSet phaseSet;
        // The two header slots are counted in phaseDataCount, hence the minus 2.
        double[] phaseData = new double[phaseDataCount - 2];
        double[] moonPhases = new double[2];
        double[] signData = new double[signDataCount];

        // Split total data in specific sets for phase and sign arrays
        System.arraycopy(moonData, coordinatesID + 2, phaseData, 0, phaseData.length);
        System.arraycopy(moonData, phaseDataCount, moonPhases, 0, moonPhases.length);
        System.arraycopy(moonData, signDataStart, signData, 0, signData.length);

        // Init phase object
        phaseSet = new PhaseSet(context, moonPhases, phaseData);

        // Prepare start and end date for loop, month depending
        DateTime current = new DateTime(calendar);
        // Midnight of day 1, so date comparisons below are not affected by the time of day.
        DateTime helper = current.withTime(0, 0, 0, 0);
        // signData[0] is a degree value giving the sign at the start; the entries after it are
        // Julian dates (UT) of sign changes.
        Enums.Sign sign = Functions.getSignFromDegrees(signData[coordinatesID], sidereal);
        DateTime previousSignDate;
        DateTime currentSignDate = Functions.calcDateFromJulianDateUT(signData[1]);
        DateTime nextSignDate;

        int signDataIndex = coordinatesID + 1;

        // Skip sign changes that lie before the first day of the month
        while(currentSignDate.isBefore(helper))
        {
            previousSignDate = Functions.calcDateFromJulianDateUT(signData[signDataIndex + 1]);
            if(previousSignDate.isBefore(helper))
            {
                sign = Functions.getNextSign(sign);
                currentSignDate = previousSignDate;
                signDataIndex++;
            }
            else
            {
                break;
            }
        }

        // From here signDataIndex points at the first change not yet consumed.
        signDataIndex++;
        previousSignDate = currentSignDate;
        nextSignDate = Functions.calcDateFromJulianDateUT(signData[signDataIndex]);

        // The loop runs up to midnight of the first day of the next month, not including it.
        DateTime end = new DateTime(helper.plusMonths(1));

        // Loop over specified time period, add day, week day and moon phase icon
        while(helper.isBefore(end))
        {
            // Check if helper day is today
            boolean today;
            // The date-only comparator ignores the time, so any moment of the current day counts
            // as today.
            DateTimeComparator comparator = DateTimeComparator.getDateOnlyInstance();
            int compare = comparator.compare(DateTime.now(), helper);
            today = (compare == 0);

            phaseSet.setData(helper);

            // Check if there is a sign change for the helper day
            boolean signChange;

            // If current day is the next sign date, check if there is another day afterwards
            compare = comparator.compare(nextSignDate, helper);
            // On a change day the window shifts by one and the following change date is read.
            if(compare == 0)
            {
                signChange = true;
                signDataIndex++;
                previousSignDate = currentSignDate;
                currentSignDate = nextSignDate;
                nextSignDate = Functions.calcDateFromJulianDateUT(signData[signDataIndex]);
            }
            else
            {
                signChange = false;
            }

            // The three retrograde pairs are the same for every day of the month.
            CalendarDay day = new CalendarDay(
                    context,
                    helper,
                    today,
                    phaseSet.getCurrentMoonPhase(),
                    phaseSet.getMoonImage(),
                    sign,
                    signChange,
                    previousSignDate,
                    currentSignDate,
                    nextSignDate,
                    new double[] { moonData[mercuryRetroStart], moonData[mercuryRetroStart + 1] },
                    new double[] { moonData[venusRetroStart], moonData[venusRetroStart + 1] },
                    new double[] { moonData[marsRetroStart], moonData[marsRetroStart + 1] }
            );

            // On the four principal phases, the exact phase date is stored and the phase set is
            // re-initialised for the next event.
            if(phaseSet.getCurrentMoonPhase() == Enums.MoonPhaseComplete.Fullmoon ||
                    phaseSet.getCurrentMoonPhase() == Enums.MoonPhaseComplete.Newmoon ||
                    phaseSet.getCurrentMoonPhase() == Enums.MoonPhaseComplete.FirstQuarter ||
                    phaseSet.getCurrentMoonPhase() == Enums.MoonPhaseComplete.LastQuarter)
            {
                day.setMoonPhaseDate(phaseSet.getExactPhaseDate());
                phaseSet.reInit();
            }

            // Without an activity, days carry no rating or description.
            if(activity != null)
            {
                day.setRatingAndDesc(activity);
            }

            days.add(day);

            // The sign advances only after the day is added, so a change day keeps the old sign
            // plus the change flag, and the next day shows the new sign.
            if(signChange)
            {
                // If there was a sign change on the current day, set sign for next day according to the current one
                sign = Functions.getNextSign(sign);
            }

            helper = helper.plusDays(1);
        }

        if(!showDaysAsList)
        {
            // Add empty buttons to fill up last row
            int rest = days.size() % 7;
            if(rest != 0)
            {
                for(int i = 0; i < 7 - rest; i++)
                {
                    // Trailing blanks continue the dates from the first day of the next month.
                    days.add(new CalendarDay(new DateTime(helper), context));
                    helper = helper.plusDays(1);
                }
            }
        }

        return days;
    }
}
