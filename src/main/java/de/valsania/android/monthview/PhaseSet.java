package de.valsania.android.monthview;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import de.valsania.android.calculations.Enums.MoonPhaseComplete;
import de.valsania.android.calculations.Enums.PREF_KEYS;
import de.valsania.android.calculations.Functions;
import de.valsania.android.objects.IXLunarPhaseModel;

import java.util.ArrayList;
import java.util.Comparator;

import org.joda.time.DateTime;
import org.joda.time.DateTimeComparator;
import org.joda.time.Duration;

/**
 * This class represents a set of moon phases.
 * The purpose of this class is to collect moon phases and determine the one that is needed to draw the correct moon shape.
 */
public class PhaseSet {

    private final Context context;
    private final ArrayList<IXLunarPhaseModel> phases;
    private final float lat;
    private DateTime compareDate;
    private MoonPhaseComplete lastMoonPhase;
    private DateTime dateOfLastMoonPhase;
    private MoonPhaseComplete nextMoonPhase;
    private DateTime dateOfNextMoonPhase;
    private int index;
    private MoonPhaseComplete currentMoonPhase;

    /**
     * Constructor
     *
     * @param context     the context to use.
     * @param lastPhases  the first array of moon phase data.
     * @param thisPhases  the second array of moon phase data, appended to the first.
     */
    public PhaseSet(Context context, double[] lastPhases, double[] thisPhases) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        lat = prefs.getFloat(PREF_KEYS.Latitude.getKey(), (Float) PREF_KEYS.Latitude.getDefaultValue());
        this.context = context;
        // Each array is sorted on its own and then appended, so the whole list is in date order
        // only if every lastPhases date is earlier than every thisPhases date.
        phases = this.sortMoonphases(lastPhases);
        phases.addAll(this.sortMoonphases(thisPhases));
        // init() reads phases[0] and phases[1], so the two arrays together must yield at least two
        // phases, or construction throws.
        index = 0;
        init();
    }

    /**
     * This will initiate the phases for the starting period.
     * It can be reinitiated when calling the method reInit().
     */
    private void init() {
        // The set always spans the pair at index and index + 1. These are the phases just before
        // and just after the dates handed to setData().
        lastMoonPhase = phases.get(index).getMoonphaseType();
        dateOfLastMoonPhase = phases.get(index).getMoonphaseDate();
        nextMoonPhase = phases.get(index + 1).getMoonphaseType();
        dateOfNextMoonPhase = phases.get(index + 1).getMoonphaseDate();
    }

    /**
     * This method converts the given array of Julian dates into IXLunarPhaseModels and sorts them in ascending order of their time.
     * The values 0 to 3 in the array mark the phase type of the following dates, -1 ends the data.
     *
     * @param moonphaseArray an array of Julian dates that represent the phases of the moon.
     * @return an ArrayList of IXLunarPhaseModels.
     */
    private ArrayList<IXLunarPhaseModel> sortMoonphases(double[] moonphaseArray) {
        ArrayList<IXLunarPhaseModel> data = new ArrayList<>();
        int phaseType = 0;
        for (double moonphase : moonphaseArray) {
            // Marker protocol: 0, 1, 2 and 3 switch the phase type for the values that follow, and
            // -1 stops reading. Julian dates are never exactly one of these values, so they are
            // not mistaken for markers. Dates that come before any marker count as new moons,
            // because phaseType starts at 0.
            if(moonphase == -1.0)
                break;
            if (moonphase == 0.0)
                phaseType = 0;
            else if (moonphase == 1.0)
                phaseType = 1;
            else if (moonphase == 2.0)
                phaseType = 2;
            else if (moonphase == 3.0)
                phaseType = 3;
            else if (phaseType == 0)
                data.add(new IXLunarPhaseModel(moonphase, MoonPhaseComplete.Newmoon));
            else if (phaseType == 1)
                data.add(new IXLunarPhaseModel(moonphase, MoonPhaseComplete.FirstQuarter));
            else if (phaseType == 2)
                data.add(new IXLunarPhaseModel(moonphase, MoonPhaseComplete.Fullmoon));
            else if (phaseType == 3)
                data.add(new IXLunarPhaseModel(moonphase, MoonPhaseComplete.LastQuarter));
        }

        // Within an array the phases arrive grouped by type, so they are sorted to interleave them
        // by date.
        data.sort(Comparator.comparing(IXLunarPhaseModel::getMoonphaseDate));

        return data;
    }

    /**
     * Sets the date for which the view will be populated.
     *
     * @param compareDate the date to set the view for.
     */
    public void setData(DateTime compareDate) {
        this.compareDate = compareDate;

        // The order of these checks matters. A phase falling on the same calendar day wins over
        // the time-of-day checks below. A date between the two phases gets the phase after the
        // last one, a date before it gets the phase preceding it, and anything later gets the
        // phase after the next one.
        if (DateTimeComparator.getDateOnlyInstance().compare(dateOfLastMoonPhase, compareDate) == 0) {
            this.currentMoonPhase = lastMoonPhase;
        } else if (DateTimeComparator.getDateOnlyInstance().compare(dateOfNextMoonPhase, compareDate) == 0) {
            this.currentMoonPhase = nextMoonPhase;
        } else if (compareDate.isAfter(dateOfLastMoonPhase) && compareDate.isBefore(dateOfNextMoonPhase)) {
            this.currentMoonPhase = lastMoonPhase.getPhaseNext();
        } else if (compareDate.isBefore(dateOfLastMoonPhase)) {
            this.currentMoonPhase = lastMoonPhase.getPhaseLast();
        } else {
            this.currentMoonPhase = nextMoonPhase.getPhaseNext();
        }
    }

    /**
     * Returns an image resource identifier for the current moon phase image.
     *
     * @return the drawable resource identifier of the moon image for the given date.
     */
    public int getMoonImage() {

        // currentMoonPhase is set only by setData(), so setData() must run before this method. Its
        // image name is the prefix used when neither exact phase falls on compareDate.
        String imageName = this.currentMoonPhase.getImgName();

        if (DateTimeComparator.getDateOnlyInstance().compare(dateOfLastMoonPhase, compareDate) == 0) {
            imageName = this.lastMoonPhase.getImgName();
            // On the southern hemisphere the quarter images swap, while new and full moon stay the
            // same.
            if (lat < 0) {
                if (this.lastMoonPhase == MoonPhaseComplete.FirstQuarter)
                    imageName = MoonPhaseComplete.LastQuarter.getImgName();
                else if (this.lastMoonPhase == MoonPhaseComplete.LastQuarter)
                    imageName = MoonPhaseComplete.FirstQuarter.getImgName();
            }
            return Functions.getResource(this.context, imageName, "drawable");
        } else if (DateTimeComparator.getDateOnlyInstance().compare(dateOfNextMoonPhase, compareDate) == 0) {
            imageName = this.nextMoonPhase.getImgName();
            if (lat < 0) {
                if (this.nextMoonPhase == MoonPhaseComplete.FirstQuarter)
                    imageName = MoonPhaseComplete.LastQuarter.getImgName();
                else if (this.nextMoonPhase == MoonPhaseComplete.LastQuarter)
                    imageName = MoonPhaseComplete.FirstQuarter.getImgName();
            }
            return Functions.getResource(this.context, imageName, "drawable");
        }

        // The slot is always in 1..13, and slot 7 is reached only on an exact quarter day, which
        // is handled above.
        int i = this.getMoonPhaseSlot(compareDate);
        if (lat < 0) {
            // On the southern hemisphere the moon shape is mirrored
            i = 14 - i;
            // Only crescent and gibbous phases get a mirrored prefix. Other phases keep their own
            // image name with the mirrored slot appended.
            switch (currentMoonPhase) {
                case WaxingCrescent:
                case WaxingGibbous:
                    imageName = "decreasing_";
                    break;
                case WaningCrescent:
                case WaningGibbous:
                    imageName = "increasing_";
                    break;
                default:
                    break;
            }
        }

        // The drawable name is the prefix plus the slot, e.g. "decreasing_" with slot 8 gives
        // "decreasing_8".
        imageName += i;
        return Functions.getResource(this.context, imageName, "drawable");
    }

    /**
     * Calculates the slot in which the moon phase is in.
     *
     * @param date the date for which the moon phase is in a specific slot.
     * @return an int representing the moon phase slot for the given date.
     */
    private int getMoonPhaseSlot(DateTime date) {
        // The duration is truncated to whole days and is negative when date lies before the last
        // phase.
        Duration duration = new Duration(dateOfLastMoonPhase, date);
        int i = (int) duration.getStandardDays();
        int returnSlot = 0;
        // Toward full or new moon the count is shifted by 7, placing the second half of the cycle
        // in slots 8..13. Example: 3 days after a first quarter gives slot 10.
        if (nextMoonPhase == MoonPhaseComplete.Fullmoon || nextMoonPhase == MoonPhaseComplete.Newmoon) {
            i = i + 7;
        }

        // Toward a quarter, slot 7 is kept for the exact quarter day, so 7 or more days becomes 6.
        // Example: 9 days after a new moon gives slot 6.
        if ((nextMoonPhase == MoonPhaseComplete.FirstQuarter && i >= 7) || nextMoonPhase == MoonPhaseComplete.LastQuarter && i >= 7) {
            returnSlot = 6;
        } else if ((nextMoonPhase == MoonPhaseComplete.Fullmoon && i <= 7) || nextMoonPhase == MoonPhaseComplete.Newmoon && i <= 7) {
            returnSlot = 8;
        } else {
            returnSlot = i;
        }

        // These bounds keep the slot in 1..13, the range of the numbered images.
        if (returnSlot > 13) {
            returnSlot = 13;
        }

        if (returnSlot < 1) {
            returnSlot = 1;
        }

        return returnSlot;
    }

    /**
     * Returns the current moon phase.
     *
     * @return a MoonPhaseComplete enum representing the current moon phase.
     */
    public MoonPhaseComplete getCurrentMoonPhase() {
        return this.currentMoonPhase;
    }

    /**
     * Returns the date of the last moon phase if it falls on the compare date, otherwise the date of the next moon phase.
     *
     * @return the date of the exact moon phase.
     */
    public DateTime getExactPhaseDate() {
        // If neither phase falls on compareDate's day, the next phase's date is returned even
        // though it is not on that day.
        if (DateTimeComparator.getDateOnlyInstance().compare(dateOfLastMoonPhase, compareDate) == 0)
            return dateOfLastMoonPhase;
        else
            return dateOfNextMoonPhase;
    }

    /**
     * Moves the set on by one moon phase and reinitializes it.
     */
    public void reInit() {
        // Each call moves the window one phase forward. It throws once index + 1 reaches the end
        // of phases.
        index++;
        init();
    }
}
