/*
 * Robolectric tests of the day view's quality and tips tabs. Each test starts ActivityMain through
 * DayTestBase, either as the free version with startMain or as the pro version with open and its
 * settings. It then clicks tab and category buttons and reads texts, visibilities, the latest
 * dialog or the next started intent. Settings that are changed during a test only take effect
 * after the day view is reopened from the drawer, which rebuilds the fragment.
 */
package de.valsania.android.dayview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import de.valsania.android.Constants;
import de.valsania.android.R;
import de.valsania.android.StartApp;
import de.valsania.android.billing.ActivityBuyPro;
import de.valsania.android.biorhythm.BioPreferences;
import de.valsania.android.biorhythm.BiorhythmObject;
import de.valsania.android.biorhythm.DialogBioQuickView;
import de.valsania.android.calculations.Enums;
import de.valsania.android.settings.Keys;

/**
 * The quality and tips tabs of the day view. 2024-12-10 is an Aries day (fire) on a waxing moon (swetest), so the DIY
 * tips of the database are "Painting and varnishing" (neutral) and "Felling timber" (negative), and a massage is
 * rated positive from the Taurus ingress on 2024-12-11 15:55 UT.
 */
public class DayTabsTest extends DayTestBase {

    /** Lays the list out and gives its rows. */
    static List<View> rows(RecyclerView list) {
        // A RecyclerView has no child rows until it is measured and laid out. An exact 1080×4000
        // size leaves room for every row of these short lists, and rows that do not fit are not
        // returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        // Only laid-out children are counted, and the tests read them in child order as display
        // order.
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /**
     * The view must be a TextView; a missing id causes a NullPointerException, and any other view
     * type causes a ClassCastException.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    List<View> tips() {
        return rows((RecyclerView) view(R.id.cardCategories));
    }

    @Test
    public void freeQualityTabShowsThePropertiesAndOffersTheStoreForDetails() {
        main = startMain();
        view(R.id.btn_quality).performClick();
        assertEquals(View.VISIBLE, view(R.id.tabQuality).getVisibility());
        assertEquals(View.GONE, view(R.id.tabGeneral).getVisibility());
        // The expected texts come from the current day's sign element, so this test holds on any
        // date.
        Enums.SignElement element = daily().getDay().geteSignNow().getSignElement();
        assertEquals(string(element.getElementNameResID()), text(R.id.txtElement));
        assertEquals(string(element.getFoodNameResID()), text(R.id.txtFood));
        assertFalse(text(R.id.txtBodyzone).isEmpty());
        assertEquals(View.GONE, view(R.id.mealLayout).getVisibility());
        // In the free version the plant icon opens the buy prompt instead of the details.
        view(R.id.icon_plant).performClick();
        AlertDialog buy = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.functionDisabledBuyApp), shadowOf(buy).getMessage().toString());
        buy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the button click start the store activity before it is checked.
        idle(1);
        assertEquals(ActivityBuyPro.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void qualityDetailsAndTheGermanMealSuggestion() {
        // Language 0 makes the texts German, which the literals below expect.
        open(Constants.TYPE.PRO_ONE_YEAR, e -> e.putInt(Keys.KEY.language.getPrefKey(), 0));
        pickDate(2024, 12, 10);
        view(R.id.btn_quality).performClick();
        assertEquals("Feuer", text(R.id.txtElement));
        assertEquals(View.VISIBLE, view(R.id.mealLayout).getVisibility());
        assertFalse(text(R.id.txtMeal).isEmpty());
        view(R.id.icon_food).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(detail instanceof DialogDailyQualityDetail);
        List<View> rows = rows(detail.findViewById(R.id.recyclerView));
        // The detail dialog has four property rows; only the first and fourth are checked.
        assertEquals(4, rows.size());
        assertEquals("Feuer", text(rows.get(0), R.id.headline));
        assertEquals("Feuer: Widder, Löwe und Schütze. Tage voller Antrieb und Wärme.", text(rows.get(0), R.id.description));
        assertEquals("Eiweiß: Der Körper verwertet heute Eiweiß besonders gut.", text(rows.get(3), R.id.description));
    }

    @Test
    public void chosenBiorhythmInTheDayViewAndItsQuickView() {
        open(Constants.TYPE.PRO_ONE_YEAR, e -> {
            // The biorhythm is stored and then chosen with index 1 as the one to show in the day
            // view.
            BioPreferences.getInstance().addNewBiorhythm(context, new BiorhythmObject("Anna", new DateTime(1990, 5, 17, 0, 0).getMillis(), true, 1));
            e.putBoolean(Enums.PREF_KEYS.ShowBioInDaily.getKey(), true).putInt(Keys.KEY.bio_for_widget.getPrefKey(), 1);
        });
        view(R.id.btn_quality).performClick();
        assertEquals(View.VISIBLE, view(R.id.bioRhythm).getVisibility());
        assertEquals(main.getString(R.string.biorhythm_of, "Anna"), text(R.id.txtBiorhythmName));
        String body = text(R.id.txtPhysical);
        view(R.id.curvesBiorhythm).performClick();
        Dialog quick = ShadowDialog.getLatestDialog();
        assertTrue(quick instanceof DialogBioQuickView);
        // The quick view's body value must be the prefix of the day view's physical text, followed
        // by a space; the message shows both values if the check fails.
        assertTrue(body + " / " + text(quick, R.id.txtBodyValue), body.startsWith(text(quick, R.id.txtBodyValue) + " "));

        // a chosen biorhythm that is no longer stored: the hint to choose one
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(Keys.KEY.bio_for_widget.getPrefKey(), 7).commit();
        // Going to the next day redraws the view with the chosen index set to 7, for which no
        // biorhythm is stored.
        view(R.id.goToTomorrow).performClick();
        assertEquals(string(R.string.set_biorhythm_in_settings), text(R.id.txtBiorhythmName));
        assertEquals(View.GONE, view(R.id.curvesBiorhythm).getVisibility());
    }

    @Test
    public void freeTipsListTheDaysRatedActivitiesWithoutDetails() {
        main = startMain();
        view(R.id.btn_texts).performClick();
        // Favourites are hidden in the free version.
        assertEquals(View.GONE, view(R.id.btnFavorites).getVisibility());
        // DayTestBase resets the category to 0, which is hair care.
        assertEquals("Hair care", text(R.id.category));
        List<View> rows = tips();
        assertFalse(rows.isEmpty());
        for (View row : rows) {
            assertTrue(text(row, R.id.activity).startsWith("Hair"));
            assertEquals(View.GONE, row.findViewById(R.id.description).getVisibility());
            // performClick returns false when no listener is attached, so free rows open no
            // details.
            assertFalse(row.performClick());
        }
        view(R.id.btnCatGarden).performClick();
        assertEquals("Garden", text(R.id.category));

        // back from another screen, the chosen category stays and there are still no favourites
        StartApp.openDrawerItem(main, R.id.nav_monthview);
        StartApp.openDrawerItem(main, R.id.nav_dailyview);
        view(R.id.btn_texts).performClick();
        assertEquals("Garden", text(R.id.category));
        assertEquals(View.GONE, view(R.id.btnFavorites).getVisibility());
    }

    @Test
    public void tipsAreSortedByRatingWithDescriptionsAsSet() {
        open(Constants.TYPE.PRO_ONE_YEAR, e -> e.putBoolean(Enums.PREF_KEYS.ShowDescription.getKey(), true));
        pickDate(2024, 12, 10);
        view(R.id.btn_texts).performClick();
        view(R.id.btnCatDIY).performClick();
        List<View> rows = tips();
        // The DIY category has two tips on the picked day. Sorting by rating puts the neutral tip
        // before the negative one.
        assertEquals(2, rows.size());
        assertEquals("Painting and varnishing", text(rows.get(0), R.id.activity));
        assertEquals("Felling timber", text(rows.get(1), R.id.activity));
        assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.description).getVisibility());
        assertFalse(text(rows.get(0), R.id.description).isEmpty());

        // by name and without descriptions
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(Enums.PREF_KEYS.Sorting.getKey(), false)
                .putBoolean(Enums.PREF_KEYS.ShowDescription.getKey(), false).commit();
        // Going through settings and back rebuilds the view with the new preferences. Sorting by
        // name puts "Felling" before "Painting".
        StartApp.openDrawerItem(main, R.id.nav_settings);
        StartApp.openDrawerItem(main, R.id.nav_dailyview);
        view(R.id.btn_texts).performClick();
        rows = tips();
        assertEquals("Felling timber", text(rows.get(0), R.id.activity));
        assertEquals("Painting and varnishing", text(rows.get(1), R.id.activity));
        assertEquals(View.GONE, rows.get(0).findViewById(R.id.description).getVisibility());
    }

    /**
     * Opens the tips tab, switches to the health category and returns the massage row, failing if
     * it is missing.
     */
    View massageRow() {
        view(R.id.btn_texts).performClick();
        view(R.id.btnCatHealth).performClick();
        for (View row : tips()) if (text(row, R.id.activity).equals("Massage")) return row;
        throw new AssertionError("no massage");
    }

    @Test
    public void tipDetailListsSuitableDaysAndAddsOneToTheCalendar() throws Exception {
        open(Constants.TYPE.PRO_ONE_YEAR, e -> {});
        pickDate(2024, 12, 10);
        massageRow().performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("Massage", text(detail, R.id.activity));
        RecyclerView days = detail.findViewById(R.id.recyclerView);
        // The suitable days load asynchronously, so the test polls up to 100 times at 100 ms each,
        // about ten seconds, and idles the main looper in between. If the list never becomes
        // visible, the loop still ends, and get(0) below fails.
        for (int i = 0; i < 100 && days.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            idle(1);
        }
        List<View> rows = rows(days);
        // The first suitable day is the day after the picked one, shown as day.month.year.
        assertEquals("11.12.2024", text(rows.get(0), R.id.textBlock));
        rows.get(0).findViewById(R.id.btn_addAlert).performClick();
        Intent insert = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
        assertEquals("Massage", insert.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("A massage releases tension especially well today.", insert.getStringExtra(CalendarContract.Events.DESCRIPTION));
        DateTime begin = new DateTime(insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        DateTime end = new DateTime(insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        // The begin time comes from the sign ingress, so only the minute's tens digit is fixed.
        // This keeps the check in the window from 15:50 to 15:59 and allows for rounding.
        assertTrue(begin.toString(), begin.toString("yyyy-MM-dd HH:mm").startsWith("2024-12-11 15:5"));
        // The event runs to the last minute of the same day.
        assertEquals("2024-12-11 23:59", end.toString("yyyy-MM-dd HH:mm"));
    }

    @Test
    public void starredTipIsAFavourite() {
        open(Constants.TYPE.PRO_ONE_YEAR, e -> {});
        pickDate(2024, 12, 10);
        massageRow().performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        detail.findViewById(R.id.btn_activityAsFavorite).performClick();
        // Favourites are stored as a bracketed list of activity ids, and 401 is the massage.
        assertEquals("[401]", PreferenceManager.getDefaultSharedPreferences(context).getString(Enums.PREF_KEYS.FavoriteActivities.getKey(), ""));
        detail.dismiss();
        view(R.id.btnFavorites).performClick();
        assertEquals(string(R.string.favorites), text(R.id.category));
        List<View> rows = tips();
        assertEquals(1, rows.size());
        assertEquals("Massage", text(rows.get(0), R.id.activity));

        // unstarred in the favourites list: it leaves the list
        rows.get(0).performClick();
        // Unstarring from within the favourites list empties both the stored list and the shown
        // list right away, and shows the no-favourites hint.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_activityAsFavorite).performClick();
        assertEquals("[]", PreferenceManager.getDefaultSharedPreferences(context).getString(Enums.PREF_KEYS.FavoriteActivities.getKey(), ""));
        assertEquals(0, tips().size());
        assertEquals(View.VISIBLE, view(R.id.noFavoritesSaved).getVisibility());
    }
}
