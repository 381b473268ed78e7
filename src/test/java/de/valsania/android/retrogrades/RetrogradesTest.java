/*
 * Tests the retrograde-periods year list opened from the drawer. A period row (Retrograde) follows
 * a headline that names its months, and buttons switch between Mercury, Venus and Mars. The tests
 * cover the periods per planet and year, agreement with reference stations, the free version's
 * limits, handing a period to the calendar, and the PDF export. Before each test the static planet
 * choice of FragmentRetrograde is reset to 2, so a planet picked in one test does not carry into
 * the next.
 */
package de.valsania.android.retrogrades;

import static de.valsania.android.monthview.MonthviewTest.exportPdf;
import static de.valsania.android.monthview.MonthviewTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import de.valsania.android.Constants;
import de.valsania.android.R;
import de.valsania.android.YearListTestBase;
import de.valsania.android.monthview.ShadowPdfDocument;
import de.valsania.android.objects.DefaultItem;
import de.valsania.android.objects.Retrograde;

/**
 * The retrograde planets from the drawer (jobs.md §5), in UTC and the tropical mode. Debian's swetest gives Mercury's
 * stations of 2025 at 15 Mar 06:46 UT and 7 Apr 11:08 UT.
 */
public class RetrogradesTest extends YearListTestBase {

    /**
     * Hands the base class the drawer item, so that open() lands on the retrograde screen.
     */
    public RetrogradesTest() {
        super(R.id.nav_retrogrades);
    }

    @Before
    public void mercury() {
        // The field is static and outlives a single test. The first assertion of the periods test
        // expects Mercury's periods with this value in place.
        FragmentRetrograde.planet = 2;
    }

    /** The periods as "headline: start - end". */
    private String periods() {
        // Builds a text such as "March/April: 15.03.2025 - 07.04.2025; ": each headline gives its
        // title and ": ", and each period gives start, " - ", end and "; ". An empty list gives
        // "".
        StringBuilder out = new StringBuilder();
        for (DefaultItem item : items())
            if (item instanceof Retrograde)
                out.append(((Retrograde) item).getStartDate()).append(" - ").append(((Retrograde) item).getEndDate()).append("; ");
            else out.append(item.getTitle()).append(": ");
        return out.toString();
    }

    @Test
    public void periodsOfMercuryVenusAndMarsThroughTheYears() {
        open(Constants.TYPE.PRO_ONE_YEAR);
        pickYear(2025);
        assertEquals("2025", year());
        // Mercury has three periods in 2025, each under its own headline.
        assertEquals("March/April: 15.03.2025 - 07.04.2025; July/August: 18.07.2025 - 11.08.2025; "
                + "November: 09.11.2025 - 29.11.2025; ", periods());
        view(R.id.btn_venus).performClick();
        assertEquals("March/April: 02.03.2025 - 13.04.2025; ", periods());
        view(R.id.btn_mars).performClick();
        // Mars' period from 6 Dec 2024 is listed in 2025 because it ends there, and its headline
        // runs from December to February.
        assertEquals("December/February: 06.12.2024 - 24.02.2025; ", periods());
        view(R.id.goToTomorrow).performClick();
        assertEquals("2026", year());
        // In 2026 the list shows no Mars period and no headline either, so the text is empty.
        assertEquals("", periods());
        // Switching back to Mercury keeps the year at 2026.
        view(R.id.btn_mercury).performClick();
        assertEquals("February/March: 26.02.2026 - 20.03.2026; June/July: 29.06.2026 - 23.07.2026; "
                + "October/November: 24.10.2026 - 13.11.2026; ", periods());
    }

    @Test
    public void mercuryAgreesWithSwetest() {
        open(Constants.TYPE.PRO_ONE_YEAR);
        pickYear(2025);
        // Index 1, because index 0 is the headline above the period.
        Retrograde first = (Retrograde) items().get(1);
        near(new DateTime(2025, 3, 15, 6, 46, DateTimeZone.UTC), first.getDtStartDate());
        near(new DateTime(2025, 4, 7, 11, 8, DateTimeZone.UTC), first.getDtEndDate());
    }

    private static void near(DateTime expected, DateTime actual) {
        // An inclusive bound of one minute.
        assertTrue(actual.toString(), Math.abs(expected.getMillis() - actual.getMillis()) <= 60_000);
    }

    @Test
    public void freeVersionShowsMercuryOfThisYearOnly() {
        open(Constants.TYPE.LITE);
        // The free version hides both the planet tabs and the date picker. The first period shown
        // is Mercury's.
        assertEquals(View.GONE, view(R.id.tabbarPlanets).getVisibility());
        assertEquals(View.GONE, view(R.id.showDatePicker).getVisibility());
        assertEquals(R.string.retrograde_mercury, ((Retrograde) items().get(1)).getPlanetResId());
        view(R.id.goToTomorrow).performClick();
        assertEquals(main.getString(R.string.error_lite_period), ShadowToast.getTextOfLatestToast());
        assertEquals(String.valueOf(DateTime.now().getYear()), year());
    }

    @Test
    public void aPeriodIntoTheCalendar() {
        open(Constants.TYPE.PRO_ONE_YEAR);
        pickYear(2025);
        Retrograde first = (Retrograde) items().get(1);
        row(view(R.id.recyclerView), 1).findViewById(R.id.btn_addAlert).performClick();
        Intent event = shadowOf(main).getNextStartedActivity();
        // Periods are handed over as an insert into the calendar's event URI, not as the edit with
        // a MIME type that the moon phases use.
        assertEquals(Intent.ACTION_INSERT, event.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, event.getData());
        assertEquals("Mercury retrograde", event.getStringExtra(CalendarContract.Events.TITLE));
        // Default -1 makes a missing availability extra fail. A missing begin or end time would
        // read as 0.
        assertEquals(CalendarContract.Events.AVAILABILITY_FREE, event.getIntExtra(CalendarContract.Events.AVAILABILITY, -1));
        assertEquals(first.getDtStartDate().getMillis(), event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(first.getDtEndDate().getMillis(), event.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
    }

    @Test
    @Config(shadows = ShadowPdfDocument.class)
    public void theRetrogradesPdf() throws Exception {
        open(Constants.TYPE.PRO_ONE_YEAR);
        pickYear(2025);
        // The name carries the year shown on the screen, so after the step forward the 2026 file
        // is written.
        assertEquals("Retrograde planets 2025.pdf 1", exportPdf(main));
        view(R.id.goToTomorrow).performClick();
        assertEquals("Retrograde planets 2026.pdf 1", exportPdf(main));
    }
}
