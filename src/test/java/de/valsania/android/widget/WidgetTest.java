/*
 * Places each widget through the shadow AppWidgetManager as a home screen host and checks what it
 * draws, the toast each tap answers with, the activity it launches and the update alarms it
 * schedules. Expected values come from Moon's Day for the current Joda time, which the tests fix
 * at FIRST_DAY. For a later day the clock is moved and the provider's own alarm is fired, so the
 * redraw happens the way it would on a device. The helpers share the host, the alarm manager, the
 * toast count and the fixed clock. The clock is reset after every test.
 */
package de.valsania.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import de.valsania.android.AppTestBase;
import de.valsania.android.Constants;
import de.valsania.android.R;
import de.valsania.android.activities.Start;
import de.valsania.android.biorhythm.BioPreferences;
import de.valsania.android.biorhythm.BiorhythmObject;
import de.valsania.android.calculations.DataBase;
import de.valsania.android.objects.Day;
import de.valsania.android.objects.Moon;
import de.valsania.android.settings.Keys;

/** The widgets as a home screen places them: Robolectric's AppWidgetManager is the host. */
public class WidgetTest extends AppTestBase {

    /**
     * Kept as one instance: the loops below tell the first pass from later ones with a reference
     * comparison against it.
     */
    private static final DateTime FIRST_DAY = new DateTime(2026, 3, 10, 12, 0);

    @After
    public void realClock() {
        // Gives Joda back the system clock so that the moment fixed by a test does not carry into
        // the next one.
        DateTimeUtils.setCurrentMillisSystem();
    }

    private ShadowAppWidgetManager host() {
        return shadowOf(AppWidgetManager.getInstance(context));
    }

    private View place(Class<? extends AppWidgetProvider> provider, int layout) {
        // The language is chosen before the widget is created, so that its texts and the strings
        // read from context come from the same language.
        chooseLanguage(1);
        return host().getViewFor(host().createWidget(provider, layout));
    }

    /**
     * Robolectric registers manifest receivers by their intent filters, so it would hand a tap's explicit broadcast
     * to every provider that lists the action; the device gives it to the named provider only.
     */
    private View placeAlone(Class<? extends AppWidgetProvider> provider, int layout) {
        // Runs before place, so that the widget's first draw and every later tap only reach the
        // provider under test.
        for (ShadowApplication.Wrapper receiver : shadowOf((Application) context).getRegisteredReceivers())
            if (receiver.broadcastReceiver instanceof AppWidgetProvider && receiver.broadcastReceiver.getClass() != provider)
                context.unregisterReceiver(receiver.broadcastReceiver);
        return place(provider, layout);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(context.getSystemService(AlarmManager.class));
    }

    /** The time moves on, and the alarm the widget set goes off. */
    private void nextDayByAlarm(Class<?> provider, DateTime day) {
        // The clock moves before the alarm fires, so the update the alarm starts computes the new
        // day.
        DateTimeUtils.setCurrentMillisFixed(day.getMillis());
        // Matches on the class name of the pending intent's saved component and fires only the
        // first alarm aimed at this provider.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms())
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(provider.getName())) {
                alarms().fireAlarm(alarm);
                // idle(0) is called before returning, so the caller reads the views the update
                // drew.
                idle(0);
                return;
            }
        // No alarm for the provider fails the test, since the widget would then never move to the
        // next day.
        throw new AssertionError("no alarm for " + provider);
    }

    private static int image(View widget, int id) {
        // Compares resource ids rather than bitmaps: the shadow drawable remembers the id it was
        // created from, which Day's image getters return.
        return shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    private static String tap(View widget, int id) {
        // The toast count before the click lets the assertion demand exactly one new toast, so a
        // silent tap or a double toast fails, and the latest toast's text is returned.
        int shown = ShadowToast.shownToastCount();
        widget.findViewById(id).performClick();
        idle(0);
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        return ShadowToast.getTextOfLatestToast();
    }

    private static Day today(android.content.Context context) {
        // DateTime.now() follows the clock the test fixed or moved, so this is the day the widget
        // is showing.
        return new Moon(context).getDayForOneDate(DateTime.now());
    }

    /** The taps the three day widgets share; each answers with a toast of the day's value. */
    private void tapsGiveTheDaysValues(View widget) {
        Day day = today(context);
        // The sign, moon and ascending/descending icons all answer with one text: phase, " in ",
        // sign, a comma and the ascending or descending string.
        String moon = day.getStrPhaseCurrent() + " in " + day.getStrSignNow() + ", " + context.getString(day.geteSignNow().getAscStr());
        assertEquals(moon, tap(widget, R.id.imageSign));
        assertEquals(moon, tap(widget, R.id.imageMoon));
        assertEquals(moon, tap(widget, R.id.imageAscDesc));
        // The void-of-course tap answers with the same fixed string whether or not the day is
        // void.
        assertEquals(context.getString(R.string.void_of_course), tap(widget, R.id.imageVoc));
        assertEquals(context.getString(day.getStrElement()), tap(widget, R.id.imageElement));
        assertEquals(context.getString(day.getStrDayElement()), tap(widget, R.id.imageQuality));
        assertEquals(context.getString(day.getStrPlantElement()), tap(widget, R.id.imageFruits));
        assertEquals(context.getString(day.getStrFoodElement()), tap(widget, R.id.imageFood));
        // Planets are listed in the order Mercury, Venus, Mars; with only Mercury retrograde the
        // toast is the heading, ": " and the Mercury text, and with none it ends in ": ".
        List<String> retro = new ArrayList<>();
        if (day.isRetrogradeMercury()) retro.add(context.getString(R.string.retrograde_mercury));
        if (day.isRetrogradeVenus()) retro.add(context.getString(R.string.retrograde_venus));
        if (day.isRetrogradeMars()) retro.add(context.getString(R.string.retrograde_mars));
        assertEquals(context.getString(R.string.info_retrograde_planets) + ": " + String.join(", ", retro), tap(widget, R.id.retrogrades));
        assertEquals(context.getString(R.string.refreshed), tap(widget, R.id.refresh));
    }

    private static void launches(View widget, int id) {
        widget.findViewById(id).performClick();
        // The click is expected to start an activity through the application context, and the next
        // one started must be Start.
        Intent start = shadowOf((Application) widget.getContext().getApplicationContext()).getNextStartedActivity();
        assertEquals(Start.class.getName(), start.getComponent().getClassName());
    }

    @Test
    public void smallWidgetShowsEachDayAndAnswersItsTaps() {
        DateTimeUtils.setCurrentMillisFixed(FIRST_DAY.getMillis());
        View widget = placeAlone(WidgetProviderSmall.class, R.layout.widget_layout_small);
        for (DateTime date : new DateTime[]{FIRST_DAY, FIRST_DAY.plusDays(3)}) {
            // From the second pass on, the clock moves three days ahead and the small widget's
            // alarm redraws it.
            if (date != FIRST_DAY) nextDayByAlarm(WidgetProviderSmall.class, date);
            Day day = today(context);
            assertEquals(day.getImgSignNow(), image(widget, R.id.imageSign));
            // The moon icon the small widget uses is element 2 of getMoonImages.
            assertEquals(day.getMoonImages()[2], image(widget, R.id.imageMoon));
            assertEquals(day.geteSignNow().getAscImg(), image(widget, R.id.imageAscDesc));
            assertEquals(day.getElementImg(), image(widget, R.id.imageElement));
            assertEquals(day.getFoodImg(), image(widget, R.id.imageFood));
            // The void-of-course icon is shown only on a void day and is otherwise GONE, taking up
            // no room.
            assertEquals(day.isVoidOfCourse() ? View.VISIBLE : View.GONE, widget.findViewById(R.id.imageVoc).getVisibility());
            tapsGiveTheDaysValues(widget);
        }
        // Proves that a redraw took place: three days on, the sign icon differs from the first
        // day's.
        assertNotEquals(new Moon(context).getDayForOneDate(FIRST_DAY).getImgSignNow(), image(widget, R.id.imageSign));
        launches(widget, R.id.imageLaunch);
    }

    /** Medium and Large: the day's texts and the week of signs around it. */
    private void showsTheDayAndItsWeek(View widget, DateTime date) {
        Day day = today(context);
        assertEquals(day.getStrPhaseCurrent() + " in " + day.getStrSignNow(), text(widget, R.id.signNow));
        assertEquals(context.getString(day.geteSignNow().getAscStr()), text(widget, R.id.asc_desc));
        assertEquals(context.getString(R.string.signChangeText, day.getStrSignNext(),
                day.getDtSignNext().toString("dd.MM.yyyy, HH:mm")), text(widget, R.id.signChange));
        // The week is a grid of seven cells with the shown day in the middle.
        ViewGroup week = widget.findViewById(R.id.gridWeek);
        List<Day> days = new Moon(context).getDaysForOneWeek(date);
        assertEquals(7, week.getChildCount());
        for (int i = 0; i < 7; i++) {
            // Cell i stands for date plus i minus 3, so cell 0 is three days before and cell 6
            // three days after; the label is the short weekday name in the default locale.
            assertEquals(date.plusDays(i - 3).toString("E"), text(week.getChildAt(i), R.id.dayNumber));
            assertEquals(days.get(i).getImgSignNow(), image(week.getChildAt(i), R.id.signIcon));
        }
        // Cell 3 must hold the icon for the very day the texts describe.
        assertEquals(day.getImgSignNow(), image(week.getChildAt(3), R.id.signIcon));
    }

    @Test
    public void mediumWidgetShowsEachDayWithItsWeekAndAnswersItsTaps() {
        DateTimeUtils.setCurrentMillisFixed(FIRST_DAY.getMillis());
        View widget = placeAlone(WidgetProviderMedium.class, R.layout.widget_layout_medium);
        showsTheDayAndItsWeek(widget, FIRST_DAY);
        tapsGiveTheDaysValues(widget);
        // Only the medium provider's alarm is fired, since placeAlone left it as the only provider
        // receiving broadcasts.
        nextDayByAlarm(WidgetProviderMedium.class, FIRST_DAY.plusDays(3));
        showsTheDayAndItsWeek(widget, FIRST_DAY.plusDays(3));
        launches(widget, R.id.layout);
    }

    @Test
    public void largeWidgetAddsRiseAndSet() {
        DateTimeUtils.setCurrentMillisFixed(FIRST_DAY.getMillis());
        View widget = placeAlone(WidgetProviderLarge.class, R.layout.widget_layout_large);
        for (DateTime date : new DateTime[]{FIRST_DAY, FIRST_DAY.plusDays(3)}) {
            if (date != FIRST_DAY) nextDayByAlarm(WidgetProviderLarge.class, date);
            showsTheDayAndItsWeek(widget, date);
            Day day = today(context);
            assertEquals(day.getStrMoonRiseSet(), text(widget, R.id.moonRiseSet));
            assertEquals(day.getStrSunRiseSet(), text(widget, R.id.sunRiseSet));
            // The sun text must contain the rise time Day formats on its own, so the two stay in
            // step.
            assertTrue(day.getStrSunRiseSet().contains(day.getSunRiseStr()));
        }
        tapsGiveTheDaysValues(widget);
        launches(widget, R.id.layout);
    }

    private String bioText(int value, String category) {
        // Values run from -100 to 100 and are stored shifted by 100, so a value of -52 selects the
        // English row whose range holds 48; the first match is taken, and no match fails the test.
        try (Cursor c = DataBase.getInstance(context).getReadableDatabase().rawQuery(
                "SELECT desc FROM BioRhythm WHERE minval <= ? AND maxval >= ? AND lang = ? AND cat = ? LIMIT 1",
                new String[]{String.valueOf(value + 100), String.valueOf(value + 100), "EN", category})) {
            assertTrue(c.moveToFirst());
            return c.getString(0);
        }
    }

    @Test
    public void biorhythmWidgetShowsTheChosenBiorhythmOrAHint() {
        Constants.VERSION = Constants.TYPE.PRO_ONE_YEAR;
        chooseLanguage(1);
        // nothing chosen yet: the hint, no values
        View widget = placeAlone(WidgetProviderBiorhythm.class, R.layout.widget_biorhythm);
        // Before any biorhythm is chosen, the name field holds the hint and the values are hidden.
        assertEquals(context.getString(R.string.set_biorhythm_in_settings), text(widget, R.id.txtBiorhythmName));
        assertEquals(View.GONE, widget.findViewById(R.id.txtPhysical).getVisibility());

        // Anna, born 1000 days ago, chosen for the widget: body, mind, soul of her 1000th day
        BioPreferences.getInstance().addNewBiorhythm(context,
                new BiorhythmObject("Anna", System.currentTimeMillis() - 1000L * 86_400_000L, true, 1));
        // commit writes the choice at once, so the refresh tap that follows reads index 1.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(Keys.KEY.bio_for_widget.getPrefKey(), 1).commit();
        widget.findViewById(R.id.refresh).performClick();
        idle(0);
        // Each value is sin(2π·days/period)·100 truncated toward zero, with periods 23 for body,
        // 28 for soul and 33 for mind; for 1000 days that is about 13.6, -97.5 and 94.5, giving
        // 13, -97 and 94.
        int body = (int) (float) (Math.sin(Math.PI * 2 * 1000 / 23) * 100);
        int soul = (int) (float) (Math.sin(Math.PI * 2 * 1000 / 28) * 100);
        int mind = (int) (float) (Math.sin(Math.PI * 2 * 1000 / 33) * 100);
        assertEquals("Anna", text(widget, R.id.txtBiorhythmName));
        assertEquals(context.getString(R.string.body) + " " + body, text(widget, R.id.txtPhysical));
        assertEquals(context.getString(R.string.mind) + " " + mind, text(widget, R.id.txtIntellectual));
        assertEquals(context.getString(R.string.soul) + " " + soul, text(widget, R.id.txtEmotional));
        // The colour resources expected for the physical and emotional backgrounds are compared by
        // resolved colour value.
        assertEquals(ContextCompat.getColor(context, R.color.body_1),
                ((ColorDrawable) widget.findViewById(R.id.txtPhysical).getBackground()).getColor());
        assertEquals(ContextCompat.getColor(context, R.color.soul_1),
                ((ColorDrawable) widget.findViewById(R.id.txtEmotional).getBackground()).getColor());

        // each value's tap tells its meaning from the database
        assertEquals(bioText(body, "body"), tap(widget, R.id.txtPhysical));
        // Each value's tap shows the database text for its own category and value.
        assertEquals(bioText(mind, "mind"), tap(widget, R.id.txtIntellectual));
        assertEquals(bioText(soul, "soul"), tap(widget, R.id.txtEmotional));
        launches(widget, R.id.imageLaunch);

        // Anna deleted in the app, a value still shown is tapped: the receiver the system makes for it tells nothing
        BioPreferences.getInstance().removeBiorhythm(context, BioPreferences.getInstance().getBiorhythmObject(1, context));
        int shown = ShadowToast.shownToastCount();
        // The receiver is built and called directly with the body action, as the system would for
        // a stale tap after Anna is removed.
        new WidgetProviderBiorhythm().onReceive(context, new Intent(context, WidgetProviderBiorhythm.class).setAction(WidgetProviderBiorhythm.BIO_BODY));
        // An unchanged count means no toast at all, rather than a toast with wrong or empty text.
        assertEquals(shown, ShadowToast.shownToastCount());
    }

    @Test
    public void alarmsFollowTheNextChangeAndComeBackAfterABoot() {
        DateTimeUtils.setCurrentMillisFixed(FIRST_DAY.getMillis());
        // place, not placeAlone, keeps both providers registered, since each must set its own
        // alarm.
        place(WidgetProviderSmall.class, R.layout.widget_layout_small);
        place(WidgetProviderBiorhythm.class, R.layout.widget_biorhythm);
        // a reboot loses every alarm; the boot broadcast sets them again for the widgets placed
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms())
            context.getSystemService(AlarmManager.class).cancel(alarm.operation);
        // After every alarm is cancelled, the boot broadcast to BootReceiver must bring back
        // exactly one per placed provider, two in all.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(context, BootReceiver.class));
        idle(0);
        assertEquals(2, alarms().getScheduledAlarms().size());

        // The biorhythm widget is expected to update at the start of the next day.
        DateTime midnight = FIRST_DAY.plusDays(1).withTimeAtStartOfDay();
        Day day = today(context);
        // The moments the small widget may wake for; Mercury's start and end are added only when
        // Day has them.
        List<DateTime> changes = new ArrayList<>(List.of(day.getDtMoonPhaseCurrent(), day.getDtMoonPhaseNext(),
                day.getDtSignNext(), day.getDtVocStart(), midnight));
        if (day.getMercuryStart() != null) changes.add(day.getMercuryStart());
        if (day.getMercuryEnd() != null) changes.add(day.getMercuryEnd());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            Intent update = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(WidgetActions.UPDATE, update.getAction());
            if (update.getComponent().getClassName().equals(WidgetProviderBiorhythm.class.getName())) {
                // The biorhythm alarm is set for midnight exactly, without any offset.
                assertEquals(midnight.getMillis(), alarm.triggerAtTime);
            } else {
                // the first change still ahead, one second after it
                DateTime next = new DateTime(alarm.triggerAtTime - 1000);
                assertTrue(changes.contains(next) && next.isAfter(FIRST_DAY));
                // No candidate after FIRST_DAY may come before the chosen one, so the alarm is for
                // the earliest change still ahead.
                for (DateTime change : changes) assertTrue(!change.isAfter(FIRST_DAY) || !change.isBefore(next));
            }
        }

        // the last small widget removed: its alarm goes, the biorhythm widget's stays
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setClass(context, WidgetProviderSmall.class));
        // After the disabled broadcast is handled, only the biorhythm provider's alarm must be
        // left.
        idle(0);
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(WidgetProviderBiorhythm.class.getName(),
                shadowOf(alarms().getScheduledAlarms().get(0).operation).getSavedIntent().getComponent().getClassName());
    }
}
