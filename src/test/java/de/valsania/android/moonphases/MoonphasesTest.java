/*
 * Tests the moon-phase year list opened from the drawer. The tests check the month headlines and
 * phases of a year, their order, how a row is shown, stepping between years with the next and
 * previous buttons, agreement with reference times, the free version's hold on the current year,
 * handing a phase to a calendar editor, and the PDF export. Each test first opens the screen for a
 * version type through the base class, and most then pick a year before reading the items. The PDF
 * test runs under ShadowPdfDocument, which draws the pages on Robolectric canvases.
 */
package de.valsania.android.moonphases;

import static de.valsania.android.monthview.MonthviewTest.exportPdf;
import static de.valsania.android.monthview.MonthviewTest.row;
import static de.valsania.android.monthview.MonthviewTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import de.valsania.android.Constants;
import de.valsania.android.R;
import de.valsania.android.YearListTestBase;
import de.valsania.android.monthview.ShadowPdfDocument;
import de.valsania.android.objects.DefaultItem;
import de.valsania.android.objects.MoonPhase;

/** The year's moon phases from the drawer (jobs.md §5), in UTC and the tropical mode. */
public class MoonphasesTest extends YearListTestBase {

    /**
     * Hands the base class the drawer item, so that open() lands on the moon-phase screen.
     */
    public MoonphasesTest() {
        super(R.id.nav_moonphases);
    }

    /**
     * Scans the items in list order and returns the first phase with this title. Because the list
     * is checked to rise by date, this is the earliest such phase of the year. When no phase
     * matches it throws an AssertionError carrying the title, so the test fails with a readable
     * message instead of a null.
     */
    private MoonPhase first(String title) {
        for (DefaultItem item : items()) if (item instanceof MoonPhase && item.getTitle().equals(title)) return (MoonPhase) item;
        throw new AssertionError(title);
    }

    @Test
    public void phasesOfTheYearUnderMonthHeadlinesStepThroughYears() {
        open(Constants.TYPE.PRO_ONE_YEAR);
        pickYear(2025);
        assertEquals("2025", year());
        // Headlines are counted and skipped. Every other item is cast to MoonPhase, so an item of
        // any other type would fail the test with a ClassCastException.
        int headlines = 0, phases = 0;
        DateTime last = null;
        for (DefaultItem item : items()) {
            if (item.getType() == DefaultItem.TYPE_HEADLINE) {
                headlines++;
                continue;
            }
            MoonPhase phase = (MoonPhase) item;
            assertEquals(2025, phase.getDateTime().getYear());
            // The check is strictly before, so two phases at the same instant would also fail, not
            // just phases out of order.
            assertTrue(last == null || last.isBefore(phase.getDateTime()));
            last = phase.getDateTime();
            phases++;
        }
        // One headline per month, so 12.
        assertEquals(12, headlines);
        // Only the bounds 48 to 51 are checked, not an exact count, so the test holds for any
        // year.
        assertTrue("phases: " + phases, phases >= 48 && phases <= 51);
        // The list opens with a headline, so index 0 is never a phase.
        assertEquals("January", items().get(0).getTitle());

        RecyclerView list = view(R.id.recyclerView);
        // The index in items() is used as the adapter position, which assumes the list shows
        // items() in the same order.
        int position = items().indexOf(first(main.getString(R.string.fullmoon)));
        View row = row(list, position);
        assertEquals("13", ((TextView) row.findViewById(R.id.dayNumber)).getText().toString());
        // The time is shown to the minute and labelled UTC. With the reference at 22:26:55 and the
        // 5 s tolerance below, "22:26" shows the seconds are dropped, not rounded up.
        assertEquals("22:26 UTC", ((TextView) row.findViewById(R.id.date)).getText().toString());
        // the full moon's row is given no phase image over its full-moon disc
        ImageView moon = row.findViewById(R.id.moonImage);
        // getCreatedFromResId reports the drawable resource the background was inflated from.
        assertEquals(R.drawable.fullmoon, shadowOf(moon.getBackground()).getCreatedFromResId());

        // On this screen the day buttons step by a whole year. From 2026, two steps back land on
        // 2024.
        view(R.id.goToTomorrow).performClick();
        assertEquals("2026", year());
        assertEquals(2026, first(main.getString(R.string.newmoon)).getDateTime().getYear());
        view(R.id.goToYesterday).performClick();
        view(R.id.goToYesterday).performClick();
        assertEquals("2024", year());
        assertEquals(2024, first(main.getString(R.string.fullmoon)).getDateTime().getYear());
    }

    /** Debian's swetest, tropical: new moon 29 Jan 2025 12:35:59 UT, full moon 13 Jan 2025 22:26:55 UT. */
    @Test
    public void newAndFullMoonAgreeWithSwetest() {
        open(Constants.TYPE.PRO_ONE_YEAR);
        pickYear(2025);
        // Both instants must fall within 5 s of the reference; see near.
        near(new DateTime(2025, 1, 29, 12, 35, 59, DateTimeZone.UTC), first(main.getString(R.string.newmoon)).getDateTime());
        near(new DateTime(2025, 1, 13, 22, 26, 55, DateTimeZone.UTC), first(main.getString(R.string.fullmoon)).getDateTime());
    }

    private static void near(DateTime expected, DateTime actual) {
        // Compares absolute milliseconds with an inclusive bound of 5 000 and puts the actual time
        // in the failure message.
        assertTrue(actual.toString(), Math.abs(expected.getMillis() - actual.getMillis()) <= 5_000);
    }

    @Test
    public void freeVersionStaysInThisYear() {
        // In the free version the date picker is hidden and a step forward is refused with a
        // toast. The year stays the current one.
        open(Constants.TYPE.LITE);
        assertEquals(String.valueOf(DateTime.now().getYear()), year());
        assertEquals(View.GONE, view(R.id.showDatePicker).getVisibility());
        view(R.id.goToTomorrow).performClick();
        assertEquals(main.getString(R.string.error_lite_period), ShadowToast.getTextOfLatestToast());
        assertEquals(String.valueOf(DateTime.now().getYear()), year());
    }

    @Test
    public void aPhaseIntoTheCalendar() {
        open(Constants.TYPE.PRO_ONE_YEAR);
        pickYear(2025);
        MoonPhase full = first(main.getString(R.string.fullmoon));
        row(view(R.id.recyclerView), items().indexOf(full)).findViewById(R.id.btn_addAlert).performClick();
        // getNextStartedActivity removes the intent from the queue, so the asserts read the intent
        // the button started.
        Intent event = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, event.getAction());
        assertEquals("vnd.android.cursor.item/event", event.getType());
        assertEquals(main.getString(R.string.fullmoon), event.getStringExtra("title"));
        // Begin and end are both the phase's own instant, so the calendar event has zero length. A
        // missing extra would read as the default 0.
        assertEquals(full.getDateTime().getMillis(), event.getLongExtra("beginTime", 0));
        assertEquals(full.getDateTime().getMillis(), event.getLongExtra("endTime", 0));
    }

    @Test
    @Config(shadows = ShadowPdfDocument.class)
    public void theMoonPhasesPdf() throws Exception {
        open(Constants.TYPE.PRO_ONE_YEAR);
        pickYear(2025);
        // The file name carries the year, so each year's export writes a file of its own.
        assertEquals("Moon phases-2025.pdf 1", exportPdf(main));
        view(R.id.goToTomorrow).performClick();
        assertEquals("Moon phases-2026.pdf 1", exportPdf(main));

        // A file that cannot be written (a folder in its place) is not handed on.
        File pdf = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Moon phases-2026.pdf");
        // Both steps must succeed. delete() only removes the file because it holds no entries.
        assertTrue(pdf.delete() && pdf.mkdir());
        main.findViewById(R.id.share).performClick();
        // The export runs on its own, so the test waits until a PDFProgress log line appears or an
        // activity has started. Only then does it assert that nothing was started; without the
        // wait, the assertion could pass before the export had finished.
        waitFor(() -> !ShadowLog.getLogsForTag("PDFProgress").isEmpty() || shadowOf(main).peekNextStartedActivity() != null);
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
