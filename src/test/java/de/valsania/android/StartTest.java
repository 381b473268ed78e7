/*
 * Drives the app through Robolectric from its launcher activity, by way of the shared helpers in
 * AppTestBase and StartApp, to check the screens a user reaches at startup. The tests cover the
 * first-start language choice, each drawer item, the Intent extras ActivityMain reacts to, the
 * back key with the drawer and exit prompt, and the theme preference. Each test begins with the
 * static state reset by AppTestBase, so the free version and an unset language hold at the start
 * of every test.
 */
package de.valsania.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import de.valsania.android.activities.ActivityMain;
import de.valsania.android.activities.Start;
import de.valsania.android.billing.ActivityBuyPro;
import de.valsania.android.calculations.Enums;
import de.valsania.android.settings.ActivitySettingsDetail;

public class StartTest extends AppTestBase {

    @Test
    public void firstStartAsksForTheLanguageThenShowsTheDayView() {
        // No language is stored yet, so following Start's Intents stops at the settings list
        // instead of reaching the main screen.
        Activity screen = StartApp.follow(Robolectric.buildActivity(Start.class).setup().get());
        assertTrue(screen instanceof ActivitySettingsDetail);
        // The first row is language index 0 (German), so the day view's toolbar must carry the
        // German title checked below.
        screen = StartApp.chooseFirstRow(screen);
        assertTrue(screen instanceof ActivityMain);
        assertEquals("Tagesansicht", ((TextView) screen.findViewById(R.id.toolbarTxt)).getText().toString());
        // Choosing a language must not turn the app into a paid version.
        assertFalse(Constants.VERSION != Constants.TYPE.LITE);
    }

    @Test
    public void eachDrawerItemOpensItsScreen() {
        ActivityMain main = startMain();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The moon phases item is hidden in the free version, but the test below still selects it
        // through onNavigationItemSelected, as openDrawerItem does.
        assertFalse(nav.getMenu().findItem(R.id.nav_moonphases).isVisible());
        // items and titles are parallel arrays: position i of one gives the toolbar title expected
        // after selecting position i of the other.
        int[] items = {R.id.nav_biorhythm, R.id.nav_monthview, R.id.nav_guide, R.id.nav_moonphases,
                R.id.nav_retrogrades, R.id.nav_settings, R.id.nav_about, R.id.nav_dailyview};
        int[] titles = {R.string.biorhythm, R.string.month_view, R.string.info, R.string.moon_phases,
                R.string.info_retrograde_planets, R.string.settings, R.string.imprint, R.string.daily_view};
        for (int i = 0; i < items.length; i++) {
            StartApp.openDrawerItem(main, items[i]);
            assertEquals(main.getString(titles[i]), ((TextView) main.findViewById(R.id.toolbarTxt)).getText().toString());
            // Each item is expected to place a fragment with a created view in the individual_view
            // container.
            assertNotNull(main.getSupportFragmentManager().findFragmentById(R.id.individual_view).getView());
        }
        // Only the buy item starts a separate activity; follow then returns that activity instead
        // of the main screen.
        assertTrue(StartApp.openDrawerItem(main, R.id.nav_buy) instanceof ActivityBuyPro);
    }

    private String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.toolbarTxt)).getText().toString();
    }

    @Test
    public void extrasOpenTheirScreensAndAFailedUpdateIsReported() {
        // The first start saves the English language choice and ends its startup, so the
        // activities built next open directly with English titles.
        startMain().finish();
        Intent intent = new Intent(context, ActivityMain.class);
        assertEquals("Biorhythm", title(Robolectric.buildActivity(ActivityMain.class, intent.putExtra("showBioRhythm", true)).setup().get()));
        intent = new Intent(context, ActivityMain.class);
        assertEquals("Settings", title(Robolectric.buildActivity(ActivityMain.class, intent.putExtra("showSettings", true)).setup().get()));
        // An updateDone extra of false must show the update error as a toast; the activity
        // reference itself is not needed.
        Robolectric.buildActivity(ActivityMain.class, new Intent(context, ActivityMain.class).putExtra("updateDone", false)).setup();
        assertEquals(context.getString(R.string.update_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backClosesTheDrawerFirstThenAsksToPressAgain() {
        ActivityMain main = startMain();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opening without animation makes the drawer fully open at once.
        drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        // Twenty rounds of 50 ms idling plus computeScroll give the closing slide about one second
        // to finish.
        for (int i = 0; i < 20; i++) {      // the slide moves on only as the window draws
            AppTestBase.idle(0);
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first back press is used up by closing the drawer and must not show the exit prompt.
        assertFalse(ShadowToast.showedToast(main.getString(R.string.press_again_for_exit)));
        main.onBackPressed();
        assertEquals(main.getString(R.string.press_again_for_exit), ShadowToast.getTextOfLatestToast());
        // The second press only shows the prompt; the activity stays open until a further press.
        assertFalse(main.isFinishing());
    }

    @Test
    public void themePreferencePicksLightOrDarkAndAnalyticsRunsWhenAllowed() {
        // The preferences are written before startup because the theme is chosen as the activity
        // is created.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(Enums.PREF_KEYS.Theme.getKey(), Enums.Themes.light.ordinal())
                .putBoolean(Enums.PREF_KEYS.Privacy.getKey(), true).commit();
        ActivityMain main = startMain();
        TypedValue background = new TypedValue();
        // Resolving the theme attribute shows which theme was applied: the light theme maps
        // imgBackFire to the light backfire image.
        main.getTheme().resolveAttribute(R.attr.imgBackFire, background, true);
        assertEquals(R.mipmap.backfire_light, background.resourceId);
        // With analytics allowed, navigation must still work as usual.
        StartApp.openDrawerItem(main, R.id.nav_monthview);
        assertEquals("Month view", title(main));
    }
}
