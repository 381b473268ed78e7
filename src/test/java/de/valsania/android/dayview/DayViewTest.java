/*
 * Drives the day overview through its buttons and dialogs and checks what it shows in the free and
 * the paid app. Each test starts the main activity, either with startMain for the free app or with
 * open and a paid type plus a block of preference edits. It then moves the shown day with pickDate
 * or the navigation buttons and reads the views back by id. The live-refresh test pins Joda's
 * clock with DateTimeUtils and advances the looper with idle, so each clock change has to come
 * before the idle that should observe it.
 */
package de.valsania.android.dayview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.valsania.android.Constants;
import de.valsania.android.R;
import de.valsania.android.billing.ActivityBuyPro;
import de.valsania.android.calculations.Enums;
import de.valsania.android.monthview.MonthviewTest;
import de.valsania.android.monthview.ShadowPdfDocument;

/**
 * The overview tab, the day navigation, its info dialogs, the live refresh and the day PDF, from ActivityMain's
 * default screen. Moon positions checked with Debian's swetest (tropical): 2024-12-10 12:00 UT Moon 13.25 (Aries,
 * Taurus from 2024-12-11 15:55 UT), Mercury and Mars retrograde (Mercury 2024-11-26 to 2024-12-15), Venus direct;
 * 2025-03-20 12:00 UT Moon 247.85 (Sagittarius), Mercury and Venus retrograde, Mars direct.
 */
public class DayViewTest extends DayTestBase {

    @Test
    public void freeOverviewHidesThePaidPartsAndLinksToTheStore() {
        // Free app: the current sign and the next phase date still show, while every paid row and
        // the date picker are hidden.
        main = startMain();
        assertFalse(text(R.id.signNow).isEmpty());
        assertFalse(text(R.id.datePhaseNext).isEmpty());
        for (int id : new int[]{R.id.ascDescWrapper, R.id.vocWrapper, R.id.retrogradePlanetsWrapper, R.id.riseSetWrapper, R.id.showDatePicker})
            assertEquals(View.GONE, view(id).getVisibility());
        // performClick returns false when the view has no click listener, so this checks that the
        // free app leaves the next-sign row inert.
        assertFalse(view(R.id.nextSignWrapper).performClick());
        // The phase text is replaced by a buy prompt, and tapping it must start ActivityBuyPro,
        // read from the shadow's queue of started activities.
        assertEquals(string(R.string.wantKnowMoreBuyApp), text(R.id.txtPhaseNow));
        view(R.id.txtPhaseNow).performClick();
        assertEquals(ActivityBuyPro.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void freeVersionStepsDaysOnlyWithinThreeDaysOfToday() {
        // One step each way and back to today checks the plain navigation before the free window
        // is tested.
        main = startMain();
        String today = DateTime.now().toString("dd.MM.yyyy");
        view(R.id.goToTomorrow).performClick();
        assertEquals(DateTime.now().plusDays(1).toString("dd.MM.yyyy"), text(R.id.date_view));
        view(R.id.goToToday).performClick();
        assertEquals(today, text(R.id.date_view));
        // Four steps back reach past the three-day window, so at least the last step is refused
        // with the lite-period toast.
        for (int i = 0; i < 4; i++) view(R.id.goToYesterday).performClick();
        assertEquals(string(R.string.error_lite_period), ShadowToast.getTextOfLatestToast());
        DateTime shown = DateTime.parse(text(R.id.date_view), org.joda.time.format.DateTimeFormat.forPattern("dd.MM.yyyy"));
        // The parsed date is midnight, while both bounds carry the current time of day. This range
        // therefore accepts a shown day from three days back to one day back.
        assertTrue(shown.isAfter(DateTime.now().minusDays(4)) && shown.isBefore(DateTime.now().minusDays(1)));
        // Eight steps forward from the lower edge would go far past the window; the shown day must
        // stay inside it.
        for (int i = 0; i < 8; i++) view(R.id.goToTomorrow).performClick();
        shown = DateTime.parse(text(R.id.date_view), org.joda.time.format.DateTimeFormat.forPattern("dd.MM.yyyy"));
        // By the same midnight reasoning, this accepts a day two to four days ahead, which holds
        // the three-day limit.
        assertTrue(shown.isAfter(DateTime.now().plusDays(1)) && shown.isBefore(DateTime.now().plusDays(4)));
    }

    /** Also the check against the native computation (swetest, tropical), on two dates. */
    @Test
    public void overviewShowsTheChosenDayInTheFormatsOfTheSettings() {
        // A paid type, a yyyy-MM-dd date format, an HH.mm time format and tropical mode are set
        // before the screen starts. The assertions below therefore test these preferences rather
        // than the defaults.
        open(Constants.TYPE.PRO_ONE_YEAR, e -> e.putString(Enums.PREF_KEYS.DateFormat.getKey(), "yyyy-MM-dd")
                .putString(Enums.PREF_KEYS.TimeFormat.getKey(), "HH.mm")
                .putInt(Enums.PREF_KEYS.CalculationMode.getKey(), Enums.CalculationModes.tropical.getIndex()));
        pickDate(2024, 12, 10);
        assertEquals("2024-12-10", text(R.id.date_view));
        assertEquals(string(R.string.AR), text(R.id.signNowStr));
        assertEquals(string(R.string.TA), text(R.id.signNextStr));
        // The (?s) flag lets .* cross the line break. Any prefix may stand before the next day's
        // date, which is followed by a newline and a time of 15.5x in the dotted format.
        assertTrue(text(R.id.changeCurNext), text(R.id.changeCurNext).matches("(?s).*2024-12-11\n15\\.5\\d"));
        assertEquals(string(R.string.ascending_moon), text(R.id.ascDescStr));
        assertEquals(string(R.string.increasing), text(R.id.headlinePhaseNow));
        assertTrue(text(R.id.datePhaseNext).contains("2024-12-15"));
        // Each planet has its own retrograde mark, so all three are checked one by one; the second
        // day flips Venus and Mars.
        assertEquals(View.VISIBLE, view(R.id.retrograde_mercury_sign).getVisibility());
        assertEquals(View.GONE, view(R.id.retrograde_venus_sign).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.retrograde_mars_sign).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.riseSetWrapper).getVisibility());
        // The sunrise must follow the HH.mm pattern set in the preferences.
        assertTrue(text(R.id.sunRise).matches("\\d\\d\\.\\d\\d"));
        assertFalse(text(R.id.txtPhaseNow).isEmpty());

        // A second pick must refresh sign, direction, phase headline and retrograde marks rather
        // than keep the first day's values.
        pickDate(2025, 3, 20);
        assertEquals("2025-03-20", text(R.id.date_view));
        assertEquals(string(R.string.SG), text(R.id.signNowStr));
        assertEquals(string(R.string.descending_moon), text(R.id.ascDescStr));
        assertEquals(string(R.string.decreasing), text(R.id.headlinePhaseNow));
        assertEquals(View.VISIBLE, view(R.id.retrograde_venus_sign).getVisibility());
        assertEquals(View.GONE, view(R.id.retrograde_mars_sign).getVisibility());
    }

    @Test
    public void signButtonsAndInfoDialogsOfTheOverview() {
        // The edit block is empty, so the default formats stay; the dialog dates below are in
        // dd.MM.yyyy.
        open(Constants.TYPE.PRO_ONE_YEAR, e -> {});
        pickDate(2024, 12, 10);
        // Each tap opens a new dialog, so getLatestDialog is read again after every click to get
        // the one just opened.
        view(R.id.ascDescWrapper).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.ascsigns), text(dialog, R.id.info_text));
        view(R.id.retrograde_mercury_sign).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.retrograde_mercury_active), text(dialog, R.id.toolbarTxt));
        String fromTo = text(dialog, R.id.from_to);
        // Both ends of the retrograde period must appear in the dialog's from-to text.
        assertTrue(fromTo, fromTo.contains("26.11.2024") && fromTo.contains("15.12.2024"));

        // just before the ingress into Aries the moon is void of course
        view(R.id.prevSignWrapper).performClick();
        // One sign back lands on the day before, where the moon is still in Pisces.
        assertEquals("09.12.2024", text(R.id.date_view));
        assertEquals(string(R.string.PI), text(R.id.signNowStr));
        assertEquals(View.VISIBLE, view(R.id.vocWrapper).getVisibility());
        view(R.id.vocWrapper).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.void_of_course), text(dialog, R.id.toolbarTxt));
        assertTrue(text(dialog, R.id.from_to).contains("09.12.2024"));

        // Two next-sign steps from the Pisces day pass Aries and land on the day the moon enters
        // Taurus.
        view(R.id.nextSignWrapper).performClick();
        view(R.id.nextSignWrapper).performClick();
        assertEquals(string(R.string.TA), text(R.id.signNowStr));
        assertEquals("11.12.2024", text(R.id.date_view));
    }

    @Test
    public void liveViewRefreshesAtMidnightAndAtTheNextSign() {
        // Pins the clock one minute before midnight, so the screen opens on that day in live mode.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2024, 12, 10, 23, 59).getMillis());
        open(Constants.TYPE.PRO_ONE_YEAR, e -> {});
        assertEquals("10.12.2024", text(R.id.date_view));
        // The clock jumps past midnight. Idling then lets the scheduled refresh run and pick up
        // the new day.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2024, 12, 11, 0, 0, 30).getMillis());
        idle(120);
        assertEquals("11.12.2024", text(R.id.date_view));
        assertEquals(string(R.string.AR), text(R.id.signNowStr));

        // The clock moves to one minute after the sign change read from the daily model. Idling
        // for 16 × 3600 reaches past that change, so the timer fires.
        DateTimeUtils.setCurrentMillisFixed(daily().getDay().getDtSignNext().plusMinutes(1).getMillis());
        idle(16 * 3600);
        assertEquals(string(R.string.TA), text(R.id.signNowStr));

        // a jump to the next sign leaves the live time: no refresh takes the view back
        view(R.id.nextSignWrapper).performClick();
        assertEquals(string(R.string.GE), text(R.id.signNowStr));
        // Two days of idling would cross several refresh points. Gemini staying shown proves that
        // a manual jump ends the live refresh.
        idle(2 * 24 * 3600);
        assertEquals(string(R.string.GE), text(R.id.signNowStr));
    }

    @Test
    @Config(shadows = ShadowPdfDocument.class)
    public void dayPdfOfTheShownDayIsHandedOnThroughTheFileProvider() throws Exception {
        open(Constants.TYPE.PRO_ONE_YEAR, e -> {});
        pickDate(2024, 12, 10);
        // exportPdf returns the file name and page count. The name carries the shown day, so one
        // day forward must change it.
        assertEquals("Daily view-2024-12-10.pdf 1", MonthviewTest.exportPdf(main));
        view(R.id.goToTomorrow).performClick();
        assertEquals("Daily view-2024-12-11.pdf 1", MonthviewTest.exportPdf(main));
    }
}
