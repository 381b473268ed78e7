package de.valsania.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;

import de.valsania.android.activities.ActivityMain;
import de.valsania.android.activities.Start;
import de.valsania.android.billing.ActivityBuyPro;
import de.valsania.android.settings.ActivitySettingsDetail;

public class StartTest extends AppTestBase {

    @Test
    public void firstStartAsksForTheLanguageThenShowsTheDayView() {
        Activity screen = StartApp.follow(Robolectric.buildActivity(Start.class).setup().get());
        assertTrue(screen instanceof ActivitySettingsDetail);
        screen = StartApp.chooseFirstRow(screen);
        assertTrue(screen instanceof ActivityMain);
        assertEquals("Tagesansicht", ((TextView) screen.findViewById(R.id.toolbarTxt)).getText().toString());
        assertFalse(Constants.VERSION != Constants.TYPE.LITE);
    }

    @Test
    public void eachDrawerItemOpensItsScreen() {
        ActivityMain main = startMain();
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertFalse(nav.getMenu().findItem(R.id.nav_moonphases).isVisible());
        int[] items = {R.id.nav_biorhythm, R.id.nav_monthview, R.id.nav_guide, R.id.nav_moonphases,
                R.id.nav_retrogrades, R.id.nav_settings, R.id.nav_about, R.id.nav_dailyview};
        int[] titles = {R.string.biorhythm, R.string.month_view, R.string.info, R.string.moon_phases,
                R.string.info_retrograde_planets, R.string.settings, R.string.imprint, R.string.daily_view};
        for (int i = 0; i < items.length; i++) {
            StartApp.openDrawerItem(main, items[i]);
            assertEquals(main.getString(titles[i]), ((TextView) main.findViewById(R.id.toolbarTxt)).getText().toString());
            assertNotNull(main.getSupportFragmentManager().findFragmentById(R.id.individual_view).getView());
        }
        assertTrue(StartApp.openDrawerItem(main, R.id.nav_buy) instanceof ActivityBuyPro);
    }
}
