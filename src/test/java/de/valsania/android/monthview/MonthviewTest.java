/*
 * Checks the month view from the drawer: its grid and list layouts, the month picker, the activity
 * rating of days, the quick view of a day and the PDF exports. The time zone is set to UTC before
 * each test, so phase times match fixed values. openMonth starts the app and opens the month, and
 * waitForMonth polls until the progress bar is gone. After every step that rebuilds the month, a
 * test must wait again before reading days(). days() returns the adapter's items, grid or list,
 * and row and cell scroll the list so a holder exists. exportPdf, waitFor, frame and row are
 * public static and also serve other test classes.
 */
package de.valsania.android.monthview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.time.Duration;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import de.valsania.android.AppTestBase;
import de.valsania.android.Constants;
import de.valsania.android.R;
import de.valsania.android.StartApp;
import de.valsania.android.activities.ActivityMain;
import de.valsania.android.calculations.Enums;
import de.valsania.android.dayview.FragmentDaily;
import de.valsania.android.dayview.ItemText;

/**
 * The month view from the drawer (jobs.md §4), in UTC. January 2025 as swetest gives it: full moon 13 Jan 22:26:55 UT,
 * new moon 29 Jan 12:35:59 UT.
 */
public class MonthviewTest extends AppTestBase {

    /**
     * Set by openMonth or directly by a test; every helper reads it, so it must be set before they
     * are called.
     */
    private ActivityMain main;

    @Before
    public void utc() {
        // Phase times asserted below, such as 22:26, are UTC times, so the zone is switched before
        // each test.
        useUtc();
    }

    /** Starts the app (paid or free), opens the month view and waits for the month to be built. */
    private void openMonth(Constants.TYPE version) {
        // LITE goes through the plain startMain; any other type is passed on, so that version
        // starts.
        main = version == Constants.TYPE.LITE ? startMain() : startMain(version);
        StartApp.openDrawerItem(main, R.id.nav_monthview);
        waitForMonth();
    }

    public static void frame() {
        // Advances the main looper's clock by 100 ms and runs every task posted within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    public static void waitFor(BooleanSupplier done) {
        // Up to 400 rounds of a 100 ms looper step and a 25 ms real sleep give about 40 s of
        // looper time and 10 s of wall time before the AssertionError. The condition is checked
        // after each frame, so even a condition that is already true costs one frame.
        for (int i = 0; i < 400; i++) {
            frame();
            if (done.getAsBoolean()) return;
            try {
                // The real sleep gives work outside the looper time to finish. Interruption is
                // rethrown unchecked because the callers declare no checked exception.
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("timed out");
    }

    private void waitForMonth() {
        // A GONE progress bar is the sign that the month build has finished.
        waitFor(() -> main.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    private RecyclerView grid() {
        return main.findViewById(R.id.calendarRecyclerView);
    }

    @SuppressWarnings("unchecked")
    private ArrayList<CalendarDay> days() {
        RecyclerView.Adapter<?> a = grid().getAdapter();
        // The adapter type follows the grid or list switch; an adapter of any other type would
        // fail the cast.
        return a instanceof AdapterCalendarGrid ? ((AdapterCalendarGrid) a).getItems() : ((AdapterCalendarList) a).getItems();
    }

    /** The row the user sees at a position of a list (scrolled to it). */
    public static View row(RecyclerView list, int position) {
        // scrollToPosition only requests a layout, so frame runs the looper to lay it out before
        // the holder is read.
        list.scrollToPosition(position);
        frame();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            // A list in a dialog window is not laid out by Robolectric's looper: lay it out at the window's size.
            View root = list.getRootView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            // The whole dialog window is measured at a portrait size, so the list inside gets a
            // size and binds the requested position.
            root.layout(0, 0, 1080, 1920);
            holder = list.findViewHolderForAdapterPosition(position);
        }
        // If the holder is still null here, the caller gets a NullPointerException.
        return holder.itemView;
    }

    private CalendarDay day(int dayOfMonth) {
        for (CalendarDay d : days())
            if (d.getType() != CalendarDay.DAY_BLANK && d.getDateOfMonth() == dayOfMonth) return d;
        throw new AssertionError("no day " + dayOfMonth);
    }

    private String title() {
        return ((TextView) main.findViewById(R.id.calenderMonth)).getText().toString();
    }

    /** The month picker (pro): tap the month's title, choose, close the dialog with back. */
    private void pickMonth(int year, int month) {
        main.findViewById(R.id.calenderMonth).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.valsaniaDate)).updateDate(year, month - 1, 1);
        // The month is rebuilt after the dialog is cancelled, as the back key would do, so the
        // wait follows the cancel.
        dialog.cancel();
        waitForMonth();
    }

    /** The cell the user taps for a day of the shown month. */
    private View cell(int dayOfMonth) {
        // Maps a day number to its adapter position, scrolls there and returns the background view
        // that takes the tap.
        return row(grid(), days().indexOf(day(dayOfMonth))).findViewById(R.id.calDayBackground);
    }

    @Test
    public void monthGridWithPhasesSignsAndWeekStartStepsThroughMonths() {
        main = startMain(Constants.TYPE.PRO_ONE_YEAR);
        // The week-start value is written before the month view opens; with it, the first header
        // cell must read Sunday.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("start_of_week", 6).commit();
        StartApp.openDrawerItem(main, R.id.nav_monthview);
        waitForMonth();
        LinearLayout week = main.findViewById(R.id.calendarWeek);
        assertEquals(main.getString(R.string.abbrev_sunday), ((TextView) week.getChildAt(0)).getText().toString());

        pickMonth(2025, 1);
        assertEquals("January 2025", title());
        // 1 Jan 2025 is a Wednesday: Sunday..Tuesday are blank, the last row is filled up to Saturday 1 Feb.
        assertEquals(CalendarDay.DAY_BLANK, days().get(2).getType());
        assertEquals(1, days().get(3).getDateOfMonth());
        // Three blanks plus 31 days make 34 cells, padded to 35 to complete the fifth week of
        // seven.
        assertEquals(35, days().size());
        assertEquals(35, grid().getAdapter().getItemCount());

        CalendarDay full = day(13), newMoon = day(29);
        assertEquals(Enums.MoonPhaseComplete.Fullmoon, full.getMoonPhaseNow());
        // The phase time is compared to the minute in UTC, which is why the zone is fixed for the
        // class.
        assertEquals("2025-01-13T22:26", full.getDtMoonPhaseCurrent().toString("yyyy-MM-dd'T'HH:mm"));
        assertEquals(Enums.MoonPhaseComplete.Newmoon, newMoon.getMoonPhaseNow());
        assertEquals(Enums.MoonPhaseComplete.WaningGibbous, day(15).getMoonPhaseNow());
        // Mars is retrograde from 6 Dec 2024 to 24 Feb 2025.
        View fullCell = row(grid(), days().indexOf(full));
        // The cell's extra line shows the phase time, and R marks a retrograde planet on that day.
        assertEquals("22:26 R", ((TextView) fullCell.findViewById(R.id.additionalValues)).getText().toString());

        // Each sign change gives the two-sign cell, and the next day goes on in the following sign.
        int changes = 0;
        // The loop stops at day 30, so d + 1 stays inside the month.
        for (int d = 1; d < 31; d++) {
            CalendarDay today = day(d), next = day(d + 1);
            if (today.isSignChange()) {
                changes++;
                assertEquals(CalendarDay.DAY_2_SIGNS, today.getType());
                assertEquals(today.geteSignNext(), next.geteSignNow());
                // The sign change must fall on the day itself, not on the following one.
                assertEquals(d, today.getDtSignNext().getDayOfMonth());
            } else assertEquals(today.geteSignNow(), next.geteSignNow());
        }
        // The range of 10 to 14 is loose, since the moon changes sign roughly every two to three
        // days.
        assertTrue("sign changes: " + changes, changes >= 10 && changes <= 14);
        // The first two-sign day must be bound by the dedicated sign-change holder type.
        assertTrue(grid().findViewHolderForAdapterPosition(days().indexOf(firstChange())) instanceof HolderDaySignChange);

        main.findViewById(R.id.buttonNext).performClick();
        waitForMonth();
        assertEquals("February 2025", title());
        // With Sunday first, day 1 at index 6 means six blank cells before February starts.
        assertEquals(1, days().get(6).getDateOfMonth());
        main.findViewById(R.id.buttonPrev).performClick();
        waitForMonth();
        main.findViewById(R.id.buttonPrev).performClick();
        waitForMonth();
        assertEquals("December 2024", title());
        // December opens the grid at index 0, so no blank cell comes before it.
        assertEquals(1, days().get(0).getDateOfMonth());
    }

    private CalendarDay firstChange() {
        // Fails the test if the shown month has no two-sign day.
        for (CalendarDay d : days()) if (d.getType() == CalendarDay.DAY_2_SIGNS) return d;
        throw new AssertionError();
    }

    @Test
    public void listSwitchShowsOneRowADayAndIsKept() {
        openMonth(Constants.TYPE.PRO_ONE_YEAR);
        pickMonth(2025, 1);
        // The switch is stored in days_as_list. The list holds only real days: 31 for January, 28
        // after one step forward.
        main.findViewById(R.id.buttonSwitchView).performClick();
        waitForMonth();
        assertTrue(grid().getAdapter() instanceof AdapterCalendarList);
        assertEquals(31, days().size());
        assertEquals(View.GONE, main.findViewById(R.id.calendarWeek).getVisibility());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("days_as_list", false));
        // The list has no blanks, so position 12 is day 13.
        View row = row(grid(), 12);
        assertEquals("13", ((TextView) row.findViewById(R.id.dayNumber)).getText().toString());
        assertEquals(main.getString(R.string.fullmoon) + " 22:26", ((TextView) row.findViewById(R.id.phaseName)).getText().toString());

        main.findViewById(R.id.buttonNext).performClick();
        waitForMonth();
        assertEquals(28, days().size());
        main.findViewById(R.id.buttonSwitchView).performClick();
        waitForMonth();
        assertTrue(grid().getAdapter() instanceof AdapterCalendarGrid);
        // Switching back must write false; it is read with a default of true, so a missing key
        // would fail.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("days_as_list", true));
    }

    @Test
    public void freeVersionShowsOnlyThisMonth() {
        openMonth(Constants.TYPE.LITE);
        // The free app hides the month stepping, the layout switch and the activity search.
        assertEquals(View.GONE, main.findViewById(R.id.buttonNext).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.buttonSwitchView).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.searchActivitiesWrapper).getVisibility());
        assertEquals(DateTime.now().toString("MMMM yyyy"), title());
        main.findViewById(R.id.calenderMonth).performClick();
        // getLatestDialog stays null only if no dialog opened at any point in this test, including
        // from the title tap.
        assertEquals(null, ShadowDialog.getLatestDialog());

        // The quick view shows phase and sign, but neither rise and set nor the void of course.
        cell(DateTime.now().getDayOfMonth()).performClick();
        Dialog quick = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) quick.findViewById(R.id.signNow)).getText().length() > 0);
        assertEquals(View.GONE, quick.findViewById(R.id.riseSetWrapper).getVisibility());
        assertEquals(View.GONE, quick.findViewById(R.id.vocFrom).getVisibility());
        quick.findViewById(R.id.btn_switchToDailyView).performClick();
        // In the free app the switch to the daily view does nothing, so the quick view stays open.
        assertTrue(quick.isShowing());
    }

    /** Portrait: the activity chooser dialog, then the rating laid over the month and the day's quick view. */
    @Test
    public void activityRatingOverTheMonthAndTheDayQuickView() {
        openMonth(Constants.TYPE.PRO_ONE_YEAR);
        pickMonth(2025, 1);
        main.findViewById(R.id.searchActivities).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser instanceof DialogActivityPicker);
        RecyclerView list = chooser.findViewById(R.id.categoryAndActivityList);
        // Choosing the category fills the chooser's list. Tapping its first activity closes the
        // chooser, writes the name into the search field and rates the month's days.
        chooser.findViewById(R.id.btnCatGarden).performClick();
        View first = row(list, 0).findViewById(R.id.name);
        ItemText activity = (ItemText) first.getTag();
        first.performClick();
        assertFalse(chooser.isShowing());
        assertEquals(activity.getActivity().getActivity(), ((TextView) main.findViewById(R.id.searchActivities)).getText().toString());

        CalendarDay rated = null;
        // Takes the first day that has both a rating and a description; the loop stops as soon as
        // one is found.
        for (int d = 1; d <= 31 && rated == null; d++)
            if (day(d).getRating1() != Enums.RATING.None && day(d).getDescription1() != null) rated = day(d);
        assertNotNull("a rated day", rated);

        cell(rated.getDateOfMonth()).performClick();
        Dialog quick = ShadowDialog.getLatestDialog();
        // The quick view must be a new dialog, not the closed chooser returned again.
        assertNotEquals(chooser, quick);
        String phase = ((TextView) quick.findViewById(R.id.txtPhaseNow)).getText().toString();
        // The phase text is the phase name, the exact-at text and a time, so only the part before
        // the exact-at text is compared.
        assertEquals(main.getString(rated.getMoonPhaseNow().getStringResID()), phase.split(" " + main.getString(R.string.exact_at))[0]);
        assertTrue(((TextView) quick.findViewById(R.id.moonRise)).getText().toString().matches(".*\\d\\d:\\d\\d.*"));
        // The paid quick view shows a moonrise time and a void-of-course start carrying the year.
        assertTrue(((TextView) quick.findViewById(R.id.vocFrom)).getText().toString().contains("2025"));
        assertEquals(View.VISIBLE, quick.findViewById(R.id.descriptionWrapper1).getVisibility());
        assertEquals(activity.getHeadline(), ((TextView) quick.findViewById(R.id.title1)).getText().toString());

        quick.findViewById(R.id.btn_into_calendar1).performClick();
        Intent event = shadowOf(main).getNextStartedActivity();
        // The calendar button sends ACTION_EDIT for a calendar event whose begin time is midnight
        // of the rated day in UTC.
        assertEquals(Intent.ACTION_EDIT, event.getAction());
        assertEquals("vnd.android.cursor.item/event", event.getType());
        assertEquals(activity.getHeadline(), event.getStringExtra("title"));
        assertEquals(rated.getDescription1(), event.getStringExtra("description"));
        assertEquals(rated.getToday().withTime(0, 0, 0, 0).getMillis(), event.getLongExtra("beginTime", 0));

        quick.findViewById(R.id.btn_switchToDailyView).performClick();
        // Idling lets the fragment change run before the daily view and its toolbar are checked.
        idle(1);
        assertFalse(quick.isShowing());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.individual_view) instanceof FragmentDaily);
        assertEquals(main.getString(R.string.daily_view), ((TextView) main.findViewById(R.id.toolbarTxt)).getText().toString());
        String shown = StartApp.texts(main.findViewById(R.id.individual_view), new StringBuilder()).toString();
        // The daily view shows the rated day in dd.MM.yyyy form somewhere in its texts.
        assertTrue(shown, shown.contains(rated.getToday().toString("dd.MM.yyyy")));
    }

    /** Landscape: the inline picker with its search and favourites. */
    @Test
    @Config(qualifiers = "land")
    public void inlinePickerSearchesAndKeepsFavourites() {
        // In landscape the picker sits inline, so its list lives on the main screen rather than in
        // a dialog.
        openMonth(Constants.TYPE.PRO_ONE_YEAR);
        RecyclerView list = main.findViewById(R.id.searchCatsList);
        assertEquals(View.VISIBLE, list.getVisibility());
        AdapterActivities adapter = (AdapterActivities) list.getAdapter();
        main.findViewById(R.id.btnCatGarden).performClick();
        assertTrue(adapter.getItemCount() > 0);

        // The first three letters of the first headline become the search word. Every remaining
        // headline must contain it, ignoring case.
        String word = adapter.getItems().get(0).getHeadline().substring(0, 3);
        ((EditText) main.findViewById(R.id.search)).setText(word);
        assertTrue(adapter.getItemCount() > 0);
        for (ItemText item : adapter.getItems())
            assertTrue(item.getHeadline(), item.getHeadline().toLowerCase().contains(word.toLowerCase()));

        View row = row(list, 0);
        ItemText item = (ItemText) row.findViewById(R.id.name).getTag();
        row.findViewById(R.id.btn_activityAsFavorite).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(Enums.PREF_KEYS.FavoriteActivities.getKey(), "").contains(String.valueOf(item.getActivityId())));
        // The favourites filter must put the marked activity first.
        main.findViewById(R.id.btnFavorites).performClick();
        assertEquals(item.getActivityId(), adapter.getItems().get(0).getActivityId());

        // Picking the activity rates the days; frame runs the looper so the ratings are set before
        // they are read.
        row(list, 0).findViewById(R.id.name).performClick();
        frame();
        boolean rated = false;
        for (CalendarDay d : days()) rated |= d.getRating1() != Enums.RATING.None;
        assertTrue(rated);
        assertEquals(item.getActivity().getActivity(), ((EditText) main.findViewById(R.id.search)).getText().toString());
    }

    /**
     * January 2025 (grid) has five weeks: a page a week in portrait, two weeks a page in landscape; February 2025 (list)
     * four.
     */
    @Test
    @Config(shadows = ShadowPdfDocument.class)
    public void theFourPdfsOfTheShownMonth() throws Exception {
        openMonth(Constants.TYPE.PRO_ONE_YEAR);
        pickMonth(2025, 1);
        // Both one-page month layouts give a single page with the month's number and name in the
        // file name.
        assertEquals("01-January-2025.pdf 1", exportPdf(main, R.id.btnPDF1xGrid));
        assertEquals("01-January-2025.pdf 1", exportPdf(main, R.id.btnPDF1xList));
        // Five weeks at one page each give 5 pages; at two weeks a page, ceil(5 / 2) = 3.
        assertEquals("01-2025.pdf 5", exportPdf(main, R.id.btnPDF4xWeekGrid));
        assertEquals("01-2025.pdf 3", exportPdf(main, R.id.btnPDF2xWeekGrid));
        // The switch to the list comes before stepping on, so the PDFs below come from a list
        // month: four weeks give 4 and 2 pages.
        main.findViewById(R.id.buttonSwitchView).performClick();
        waitForMonth();
        main.findViewById(R.id.buttonNext).performClick();
        waitForMonth();
        assertEquals("02-February-2025.pdf 1", exportPdf(main, R.id.btnPDF1xList));
        assertEquals("02-2025.pdf 4", exportPdf(main, R.id.btnPDF4xWeekGrid));
        assertEquals("02-2025.pdf 2", exportPdf(main, R.id.btnPDF2xWeekGrid));
        assertEquals(28, days().size());
    }

    /** The texts drawn on the pages of an export (the layout's button on the share dialog). */
    private List<String> export(int button) throws Exception {
        // FINISHED is cleared first, so only the pages of this export are read.
        ShadowPdfDocument.FINISHED.clear();
        exportPdf(main, button);
        List<String> texts = new ArrayList<>();
        for (Canvas page : ShadowPdfDocument.FINISHED)
            for (int i = 0; i < shadowOf(page).getTextHistoryCount(); i++) texts.add(shadowOf(page).getDrawnTextEvent(i).text);
        return texts;
    }

    @Test
    @Config(shadows = {ShadowPdfDocument.class, ShadowPdfDocument.ShadowPage.class})
    public void pdfsPrintTheMonthsTitleRowsAndPhaseTimesAndLeaveTheListAsItIs() throws Exception {
        openMonth(Constants.TYPE.PRO_ONE_YEAR);
        pickMonth(2025, 1);
        // The grid PDF prints the abbreviated phase name; the other three layouts print the full
        // one.
        String full = main.getString(R.string.fullmoon) + " 22:26";
        assertTrue(export(R.id.btnPDF1xGrid).contains(main.getString(Enums.MoonPhaseComplete.Fullmoon.getStrResIDAbbrev()) + " 22:26"));
        assertTrue(export(R.id.btnPDF1xList).contains(full));
        assertTrue(export(R.id.btnPDF4xWeekGrid).contains(full));
        assertTrue(export(R.id.btnPDF2xWeekGrid).contains(full));

        // The grid of December 2026 ends with days of January 2027.
        pickMonth(2026, 12);
        // The first text drawn on the list PDF must be the shown month's title, not the month of
        // the trailing days.
        assertEquals("December 2026", export(R.id.btnPDF1xList).get(0));

        // August 2026, Monday first, takes six week rows: all of them above the footer's line.
        pickMonth(2026, 8);
        export(R.id.btnPDF1xGrid);
        ShadowCanvas page = shadowOf(ShadowPdfDocument.FINISHED.get(0));
        // 842 is the A4 page height in points. Every rectangle must end at 842 − 60 − 5 = 777 or
        // above.
        for (int i = 0; i < page.getRectPaintHistoryCount(); i++) assertTrue(page.getDrawnRect(i).bottom <= 842 - 60 - 5);

        // The weekly PDF fills the last week of the list (31 days) on a copy: the month list still scrolls to its end.
        main.findViewById(R.id.buttonSwitchView).performClick();
        waitForMonth();
        export(R.id.btnPDF4xWeekGrid);
        // The list keeps 31 days, and row still reaches position 30, so the export left the shown
        // list unchanged.
        assertEquals(31, days().size());
        row(grid(), 30);
    }

    /**
     * Taps share (and the layout, if any) and returns the name and page count of the PDF file handed on to the chooser
     * through the FileProvider.
     */
    public static String exportPdf(ActivityMain main, int... button) throws Exception {
        // Taps share, then the layout button if one is given; callers with no layout choice pass
        // none.
        main.findViewById(R.id.share).performClick();
        if (button.length > 0) ShadowDialog.getLatestDialog().findViewById(button[0]).performClick();
        Intent[] chooser = new Intent[1];
        // The chooser intent is polled with waitFor until it is recorded, since the export may
        // finish after the tap returns.
        waitFor(() -> (chooser[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI must come from the app's FileProvider, whose authority is the package name plus
        // .provider.
        assertEquals(main.getPackageName() + ".provider", uri.getAuthority());
        assertEquals("application/pdf", send.getType());
        // The file is looked up by the URI's last segment in the Documents folder of the app's
        // external files.
        File file = new File(main.getExternalFilesDir(android.os.Environment.DIRECTORY_DOCUMENTS), uri.getLastPathSegment());
        // The first line must be the PDF header. The second starts with %pages, and the rest of it
        // is returned as the page count.
        String[] pdf = new String(Files.readAllBytes(file.toPath())).split("\n");
        assertEquals("%PDF-1.4", pdf[0]);
        return file.getName() + " " + pdf[1].substring("%pages ".length());
    }
}
