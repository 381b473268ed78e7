/*
 * Checks, against reference values, the Day that Moon computes for one fixed instant, using a
 * fixed location. Each call to dayIn switches to UTC, commits the calculation mode and coordinates
 * to the default preferences, and only then builds a Moon, so the settings are in place when it
 * computes. Sign and next sign change are compared per mode; phases, rise times and Mercury's
 * stations are compared across modes 0 to 2. Instants are compared with a tolerance of 90 s.
 */
package de.valsania.android.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.preference.PreferenceManager;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;

import java.util.TimeZone;

import de.valsania.android.AppTestBase;
import de.valsania.android.calculations.Enums;

/**
 * The native library through Moon and Day, against Debian's swetest (Moon at 2024-03-15 12:00 UT: 64.96 tropical,
 * 40.77 sidereal (Lahiri); ingresses found where swetest's longitude crosses the boundary; Berlin 52.5 N 13.4 E).
 */
public class MoonTest extends AppTestBase {

    /**
     * The one instant every Day in this test is computed for.
     */
    private static final DateTime NOON = new DateTime(2024, 3, 15, 12, 0, DateTimeZone.UTC);

    private Day dayIn(int mode) {
        useUtc();
        // commit() writes synchronously, so the Moon built on the next line reads the new mode and
        // coordinates.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(Enums.PREF_KEYS.CalculationMode.getKey(), mode)
                .putFloat(Enums.PREF_KEYS.Latitude.getKey(), 52.5f)
                .putFloat(Enums.PREF_KEYS.Longitude.getKey(), 13.4f).commit();
        return new Moon(context).getDayForOneDate(NOON);
    }

    private static void near(String what, DateTime expected, DateTime actual) {
        // A strict bound of 90 000 ms, so a difference of exactly 1.5 minutes fails.
        assertTrue(what + ": " + actual, Math.abs(expected.getMillis() - actual.getMillis()) < 90_000);
    }

    @Test
    public void signAndSignChangeInEachMode() {
        // Mode 0, tropical: the Moon entered Gemini at about 03:15 on that same day and leaves it
        // on the 17th at about 09:40.
        Day tropical = dayIn(0);
        assertEquals(Enums.Sign.GE, tropical.geteSignNow());
        near("ingress", new DateTime(2024, 3, 15, 3, 15, DateTimeZone.UTC), tropical.getDtSignNow());
        near("next", new DateTime(2024, 3, 17, 9, 40, DateTimeZone.UTC), tropical.getDtSignNext());

        // Mode 1, sidereal: still in Taurus, so only the next change is checked.
        Day sidereal = dayIn(1);
        assertEquals(Enums.Sign.TA, sidereal.geteSignNow());
        near("next", new DateTime(2024, 3, 16, 22, 51, DateTimeZone.UTC), sidereal.getDtSignNext());

        // The mariathun index comes from its enum, not a literal. It is also in Taurus, but its
        // next change falls about seven hours later than the sidereal one.
        Day mariathun = dayIn(Enums.CalculationModes.mariathun.getIndex());
        assertEquals(Enums.Sign.TA, mariathun.geteSignNow());
        near("next at 88 degrees", new DateTime(2024, 3, 17, 5, 55, DateTimeZone.UTC), mariathun.getDtSignNext());
    }

    @Test
    public void phasesRiseSetVoidOfCourseAndMercury() {
        for (int mode = 0; mode < 3; mode++) {      // the same moments in every mode
            Day day = dayIn(mode);
            // Between the new moon of 10 March and the full moon of 25 March, the phase is
            // increasing.
            assertEquals(Enums.MoonPhase.increasing, day.geteMoonPhaseNow());
            near("new moon", new DateTime(2024, 3, 10, 9, 0, DateTimeZone.UTC), day.getDtMoonPhaseCurrent());
            near("full moon", new DateTime(2024, 3, 25, 7, 0, DateTimeZone.UTC), day.getDtMoonPhaseNext());
            // Rise times are compared as exact "HH:mm" strings in UTC, because dayIn switched to
            // UTC.
            assertEquals("05:19", day.getSunRiseStr());
            assertEquals("07:06", day.getMoonRiseStr());
            near("Mercury stations", new DateTime(2024, 4, 1, 22, 14, DateTimeZone.UTC), day.getMercuryStart());
            near("Mercury direct", new DateTime(2024, 4, 25, 12, 54, DateTimeZone.UTC), day.getMercuryEnd());
        }
        // the last aspect in tropical Gemini: the Moon's square to Neptune
        near("void of course", new DateTime(2024, 3, 17, 4, 42, DateTimeZone.UTC), dayIn(0).getDtVocStart());
    }
}
