/*
 * Builds a cancelable dialog that shows an activity's category, headline, description and rating
 * colour, plus a star button carrying the item as its tag and exposed through getFavButton. Unless
 * the build is LITE, a task then walks one month day by day from the given date. For each day it
 * tracks the moon phase and zodiac sign, rates the day for the activity and keeps only days with a
 * positive rating. The callback then reveals a list of those suitable days.
 */
package de.valsania.android.dayview;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.valsania.android.Constants;
import de.valsania.android.R;
import de.valsania.android.calculations.Enums;
import de.valsania.android.calculations.Functions;
import de.valsania.android.monthview.CalendarDay;
import de.valsania.android.monthview.PhaseSet;
import de.valsania.android.objects.Moon;
import de.valsania.android.utils.TaskRunner;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeComparator;

/** A dialog showing the details of a given activity and the suitable days for it **/
public class DialogTextDetail extends Dialog {

    private final ImageView favButton;
    private final View suitableDays;
    private final RecyclerView recyclerView;

    public DialogTextDetail(Context context, int themeResId, ItemText data, int colorBackground, SharedPreferences preferences, final DateTime currentDate) {
        super(context, themeResId);

        setContentView(R.layout.dialog_informations);
        LinearLayout li = findViewById(R.id.dialogBackground);
        // For dark and light themes colorBackground is used as a drawable resource id; for any
        // other theme it is used as a colour value, so callers must pass the matching kind.
        if (Constants.THEME == Enums.Themes.dark || Constants.THEME == Enums.Themes.light)
            li.setBackgroundResource(colorBackground);
        else
            li.setBackgroundColor(colorBackground);

        TextView tv = findViewById(R.id.toolbarTxt);
        tv.setText(data.getCategory());

        tv = findViewById(R.id.activity);
        tv.setText(data.getHeadline());

        tv = findViewById(R.id.info_text);
        tv.setText(data.getDescription());

        View rlBackground = findViewById(R.id.rating_wrapper);
        // The rating colour is resolved through the preferences, so the same rating can render
        // differently per user setting.
        rlBackground.setBackgroundColor(data.getRating().getColor(preferences));

        suitableDays = findViewById(R.id.suitableDates);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setNestedScrollingEnabled(false);

        favButton = findViewById(R.id.btn_activityAsFavorite);
        // The item is stored on the button so a click handler can read back which activity it
        // belongs to through getTag.
        favButton.setTag(data);

        if (data.isFavorite())
            favButton.setImageResource(R.drawable.ic_star_white);
        else
            favButton.setImageResource(R.drawable.ic_star_border_white);

        if (Constants.VERSION == Constants.TYPE.LITE)
            favButton.setVisibility(View.GONE);

        setCancelable(true);


        // LITE builds stop here, so no suitable days are computed and the list keeps the
        // visibility set in the layout.
        if (Constants.VERSION == Constants.TYPE.LITE) return;

        // The list is filled and shown only when at least one day qualifies; an empty result
        // leaves the section as the layout defines it.
        new TaskRunner().executeAsync(new SuitableDaysTask(context, data, currentDate), days -> {
            if (days.size() > 0) {
                suitableDays.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                recyclerView.setAdapter(new AdapterSuitableDays(context, days));
            }
        });
    }

    /**
     * Returns the star button so callers can attach favourite handling; in LITE builds it is
     * already hidden.
     */
    public ImageView getFavButton(){
        return favButton;
    }

    class SuitableDaysTask implements Callable<ArrayList<CalendarDay>> {

        private final Context context;
        private final DateTime dateTime;
        private final ItemText activity;

        public SuitableDaysTask(Context context, ItemText activity, DateTime dateTime){
            this.context = context;
            this.dateTime = dateTime;
            this.activity = activity;
        }

        @Override
        public ArrayList<CalendarDay> call() {

            Moon moon = new Moon(context);

            // The packed array starts with two counts: days[0] is the phase-time count plus 2,
            // days[1] the sign-entry count. With days[0]=6 and days[1]=4, dateTimes is days[2..5],
            // lastPhase days[6..7], moonSigns days[8..11], and index ends at 12.
            double[] days = moon.getDaysForOneMonth(dateTime);
            int index = 2;
            double[] dateTimes = new double[(int) days[0] - 2];
            double[] lastPhase = new double[2];
            double[] moonSigns = new double[(int) days[1]];
            System.arraycopy(days, index, dateTimes, 0, (int) days[0] - 2);
            index += (int) days[0] - 2;

            System.arraycopy(days, index, lastPhase, 0, 2);
            index += 2;

            System.arraycopy(days, index, moonSigns, 0, (int) days[1]);
            index += (int) days[1];

            // Truncating to midnight makes all comparisons day-based; the loop covers this date up
            // to but excluding the same day next month, e.g. the 15th of one month through the
            // 14th of the next.
            DateTime actual = new DateTime(dateTime).withTime(0, 0, 0, 0);
            DateTime nextMonth = new DateTime(actual.plusMonths(1));

            PhaseSet phaseSet = new PhaseSet(context, lastPhase, dateTimes);

            int calculationMode = PreferenceManager.getDefaultSharedPreferences(context).getInt(Enums.PREF_KEYS.CalculationMode.getKey(), (int) Enums.PREF_KEYS.CalculationMode.getDefaultValue());

            // moonSigns[0] is a longitude in degrees giving the first sign; later entries are
            // Julian dates (UT) of sign changes. The loop steps the sign forward while the
            // following change still lies before the start day.
            Enums.Sign currentZodiacSign = Functions.getSignFromDegrees(moonSigns[0], calculationMode);
            DateTime startZodiacSign = Functions.calcDateFromJulianDateUT(moonSigns[1]);
            // search for the zodiac sign on the active day
            int moonSignIndex = 1;
            while (startZodiacSign.isBefore(actual)) {
                DateTime nextZodiacSign = Functions.calcDateFromJulianDateUT(moonSigns[moonSignIndex + 1]);
                if (nextZodiacSign.isBefore(actual)) {
                    currentZodiacSign = Functions.getNextSign(currentZodiacSign);
                    startZodiacSign = nextZodiacSign;
                    ++moonSignIndex;
                } else
                    break;
            }
            // After the search, moonSignIndex points at the current sign's start, so the increment
            // makes the next entry the end of that sign.
            DateTime prevSignStart = startZodiacSign;
            ++moonSignIndex;

            // Get End of ZodiacSign
            DateTime endZodiacSign = Functions.calcDateFromJulianDateUT(moonSigns[moonSignIndex]);
            int moonSignCount = moonSignIndex;


            ArrayList<CalendarDay> items = new ArrayList<>();

            while (actual.isBefore(nextMonth)) {

                phaseSet.setData(actual);

                boolean newSignDay = false;

                // When a sign change falls on this date, the start and end window shifts one entry
                // forward; the sign itself is advanced only after the day is built, so the change
                // day still carries the old sign with newSignDay set.
                if (DateTimeComparator.getDateOnlyInstance().compare(endZodiacSign, actual) == 0) {
                    ++moonSignCount;
                    DateTime nextZodiacSign = Functions.calcDateFromJulianDateUT(moonSigns[moonSignCount]);
                    newSignDay = true;
                    prevSignStart = startZodiacSign;
                    startZodiacSign = endZodiacSign;
                    endZodiacSign = nextZodiacSign;
                }

                // The same three value pairs after the sign data are passed for every day, because
                // index is not advanced inside the loop.
                CalendarDay day = new CalendarDay(
                        context,
                        actual,
                        false,
                        phaseSet.getCurrentMoonPhase(),
                        phaseSet.getMoonImage(),
                        currentZodiacSign,
                        newSignDay,
                        prevSignStart,
                        startZodiacSign,
                        endZodiacSign,
                        new double[]{
                                days[index],
                                days[index + 1]
                        },
                        new double[]{
                                days[index + 2],
                                days[index + 3]
                        },
                        new double[]{
                                days[index + 4],
                                days[index + 5]
                        });

                // On a day holding one of the four principal phases, the exact phase time is
                // stored on the day and phaseSet.reInit is called before the next day.
                if (phaseSet.getCurrentMoonPhase() == Enums.MoonPhaseComplete.Fullmoon ||
                        phaseSet.getCurrentMoonPhase() == Enums.MoonPhaseComplete.Newmoon ||
                        phaseSet.getCurrentMoonPhase() == Enums.MoonPhaseComplete.FirstQuarter ||
                        phaseSet.getCurrentMoonPhase() == Enums.MoonPhaseComplete.LastQuarter
                ) {
                    day.setMoonPhaseDate(phaseSet.getExactPhaseDate());
                    phaseSet.reInit();
                }

                day.setRatingAndDesc(activity);

                // A day counts as suitable if either of its two ratings is positive.
                if (day.getRating1() == Enums.RATING.Positive || day.getRating2() == Enums.RATING.Positive) {
                    items.add(day);
                }

                actual = actual.plusDays(1);

                // Switching the sign after the day is stored makes the following days use the new
                // sign.
                if (newSignDay) {
                    currentZodiacSign = Functions.getNextSign(currentZodiacSign);
                }
            }
            return items;
        }
    }
}
