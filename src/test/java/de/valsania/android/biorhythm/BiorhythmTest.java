/*
 * Checks the biorhythm screens from end to end: the overview in the drawer, its quick view, the
 * detail with its curves, the list editor and the add or edit screen. Most tests store three
 * people with storeThree through BioPreferences, open the screens as a user would, and compare the
 * shown values with sine, which repeats the app's sampling so that the expected numbers follow
 * from each person's age in days. Several tests fix Joda's clock or the default time zones to test
 * midnight turns and birth dates, and realClock puts both back after each test. Free-version tests
 * check that the paid screens stay closed and that adding leads to the store.
 */
package de.valsania.android.biorhythm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import de.valsania.android.AppTestBase;
import de.valsania.android.Constants;
import de.valsania.android.R;
import de.valsania.android.StartApp;
import de.valsania.android.activities.ActivityMain;
import de.valsania.android.billing.ActivityBuyPro;
import de.valsania.android.calculations.Enums;

/** A tall screen, so that every row of the short test lists is laid out. */
@Config(qualifiers = "h2000dp")
public class BiorhythmTest extends AppTestBase {

    /**
     * The day.month.year pattern the screens use for their date texts.
     */
    private static final String DMY = "dd.MM.yyyy";

    /**
     * Read as the test instance is created, before any test changes the zone, so realClock can
     * restore it; JUnit creates a new instance for each test method.
     */
    private final TimeZone zone = TimeZone.getDefault();

    /**
     * Restores the system clock and both default zones, since the tests below fix Joda's clock or
     * move into other zones.
     */
    @After
    public void realClock() {
        DateTimeUtils.setCurrentMillisSystem();
        TimeZone.setDefault(zone);
        DateTimeZone.setDefault(DateTimeZone.forTimeZone(zone));
    }

    /**
     * Sets java.util and Joda together, because the app's code and these tests use both.
     */
    private static void inZone(String id) {
        TimeZone.setDefault(TimeZone.getTimeZone(id));
        DateTimeZone.setDefault(DateTimeZone.forID(id));
    }

    /** Stores A (favourite, 6 days old), B (favourite, 40 days) and C (not a favourite, 100 days), as the add screen would. */
    private void storeThree() {
        List<BiorhythmObject> list = new ArrayList<>();
        String[] names = {"A", "B", "C"};
        int[] days = {6, 40, 100};
        for (int i = 0; i < 3; i++) {
            // The third argument is true only for A and B; ids 1 to 3 are what the detail intents
            // and getBiorhythmObject look up below.
            BiorhythmObject b = new BiorhythmObject(names[i], DateTime.now().minusDays(days[i]).getMillis(), i < 2, i + 1);
            b.setId(i + 1);
            list.add(b);
        }
        BioPreferences.getInstance().saveBiorhythms(context, list);
    }

    /** The sine value the app shows for a person `days` old (sample at today, cut toward zero). */
    private static int sine(int days, float period) {
        // Computed in double, narrowed to float, then cast to int, which truncates toward zero;
        // for example days 6 with period 23 gives sin(1.639) times 100, about 99.77, shown as 99.
        return (int) (float) (Math.sin(Math.PI * 2 * (float) days / period) * 100);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * Only rows that were laid out are children, which is why the class asks for a tall screen.
     */
    private static String names(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) out.append(text(list.getChildAt(i), R.id.txtBiorhythmName));
        return out.toString();
    }

    private ActivityMain openBiorhythms(Constants.TYPE version) {
        ActivityMain main = version == Constants.TYPE.LITE ? startMain() : startMain(version);
        StartApp.openDrawerItem(main, R.id.nav_biorhythm);
        return main;
    }

    /**
     * The all list shows A, B and C in stored order, so child 2 is C; tapping it starts the
     * detail, which follow builds.
     */
    private Activity openDetailOfC() {
        storeThree();
        ActivityMain main = openBiorhythms(Constants.TYPE.PRO_ONE_YEAR);
        main.findViewById(R.id.btn_all).performClick();
        idle(1);
        RecyclerView all = main.findViewById(R.id.allBiorhythms);
        all.getChildAt(2).performClick();
        Activity detail = StartApp.follow(main);
        assertTrue(detail instanceof ActivityBiorhythmDetail);
        return detail;
    }

    @Test
    public void freeVersionShowsOnlyTodayAndNoEntryToTheDetails() {
        storeThree();
        ActivityMain main = openBiorhythms(Constants.TYPE.LITE);
        RecyclerView fav = main.findViewById(R.id.favoriteBiorhythms);
        // The free overview ignores the stored people and shows a single row for today instead.
        assertEquals(main.getString(R.string.today), names(fav));
        // born today: every curve starts at 0
        assertEquals("Body: 0", text(fav.getChildAt(0), R.id.txtPhysical));
        // Neither a tap on the row nor on a value may open the detail or a dialog in the free
        // version.
        fav.getChildAt(0).performClick();
        fav.getChildAt(0).findViewById(R.id.txtPhysical).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, main.findViewById(R.id.share).getVisibility());
    }

    @Test
    public void overviewShowsFavouritesAndAllAndStepsThroughDays() {
        storeThree();
        ActivityMain main = openBiorhythms(Constants.TYPE.PRO_ONE_YEAR);
        RecyclerView fav = main.findViewById(R.id.favoriteBiorhythms);
        // Only A and B are favourites, so C is missing from the favourite list.
        assertEquals("AB", names(fav));
        assertEquals("Body: " + sine(6, 23f), text(fav.getChildAt(0), R.id.txtPhysical));
        // B is 40 days old on a 28-day cycle: 40 divided by 28 times 2 pi is about 8.98 rad, whose
        // sine is about 0.434, shown as 43.
        assertEquals("Soul: " + sine(40, 28f), text(fav.getChildAt(1), R.id.txtEmotional));
        assertEquals(DateTime.now().toString(DMY), text(main.findViewById(R.id.individual_view), R.id.date_view));

        main.findViewById(R.id.btn_all).performClick();
        idle(1);
        // After the all button the switcher shows its second child, the list of every stored
        // person.
        assertEquals(1, ((ViewSwitcher) main.findViewById(R.id.viewSwitcher)).getDisplayedChild());
        assertEquals("ABC", names(main.findViewById(R.id.allBiorhythms)));

        // One day forward, A is 7 days old: 7 over 23 of a cycle gives a sine of about 0.942,
        // shown as 94.
        main.findViewById(R.id.goToTomorrow).performClick();
        idle(1);
        assertEquals(DateTime.now().plusDays(1).toString(DMY), text(main, R.id.date_view));
        RecyclerView all = main.findViewById(R.id.allBiorhythms);
        assertEquals("Body: " + sine(7, 23f), text(all.getChildAt(0), R.id.txtPhysical));
        // Two steps back from tomorrow reach yesterday; one idle after both clicks suffices.
        main.findViewById(R.id.goToYesterday).performClick();
        main.findViewById(R.id.goToYesterday).performClick();
        idle(1);
        assertEquals(DateTime.now().minusDays(1).toString(DMY), text(main, R.id.date_view));
        main.findViewById(R.id.goToToday).performClick();
        idle(1);
        assertEquals(DateTime.now().toString(DMY), text(main, R.id.date_view));

        // pickDate takes a 1-based month, so 1 means January.
        pickDate(main.findViewById(R.id.showDatePicker), 2030, 1, 15);
        assertEquals("15.01.2030", text(main, R.id.date_view));

        // the add pencil belongs to this screen only
        assertEquals(View.VISIBLE, main.findViewById(R.id.opt1).getVisibility());
        // Switching to another drawer screen must hide the add pencil again.
        StartApp.openDrawerItem(main, R.id.nav_settings);
        assertEquals(View.GONE, main.findViewById(R.id.opt1).getVisibility());
    }

    @Test
    public void overviewTurnsToTheNextDayAtMidnight() {
        storeThree();
        // A fixed clock ten seconds before midnight, so that the next step moves it past midnight.
        DateTime lateEvening = new DateTime(2031, 3, 9, 23, 59, 50);
        DateTimeUtils.setCurrentMillisFixed(lateEvening.getMillis());
        ActivityMain main = openBiorhythms(Constants.TYPE.PRO_ONE_YEAR);
        assertEquals("09.03.2031", text(main, R.id.date_view));
        // Joda's fixed clock does not advance while the looper idles, so it is first set five
        // seconds past midnight; then 12 seconds of idling let the waiting refresh run.
        DateTimeUtils.setCurrentMillisFixed(lateEvening.plusSeconds(15).getMillis());
        idle(12);
        assertEquals("10.03.2031", text(main, R.id.date_view));
    }

    @Test
    public void tapOnTheValuesShowsTheQuickViewWithTheDatabaseTexts() {
        storeThree();
        ActivityMain main = openBiorhythms(Constants.TYPE.PRO_ONE_YEAR);
        View row = ((RecyclerView) main.findViewById(R.id.favoriteBiorhythms)).getChildAt(0);
        // A tap on any value, here the intellectual one, opens the quick view for that person.
        row.findViewById(R.id.txtIntellectual).performClick();
        Dialog quick = ShadowDialog.getLatestDialog();
        assertTrue(quick instanceof DialogBioQuickView);
        // The quick view's body value is A's body sine, 99.
        assertEquals(String.valueOf(sine(6, 23f)), text(quick.getWindow().getDecorView(), R.id.txtBodyValue));
        // 99 + 100 falls in the body row 161..200 of the database
        assertEquals("Physically at your best: stamina and strength are at their peak.",
                text(quick.getWindow().getDecorView(), R.id.info_text_body));
    }

    @Test
    public void detailShowsTheCurvesAndMovesByButtonsSwipeAndPicker() {
        Activity detail = openDetailOfC();
        assertEquals("C", text(detail, R.id.txtName1));
        // C is 100 days old: 100 over 23 leaves about 0.348 of a cycle, a sine of about 0.817,
        // shown as 81; the spirit value uses the 33-day period.
        assertEquals(String.valueOf(sine(100, 23f)), text(detail, R.id.txtMainBody1));
        assertEquals(String.valueOf(sine(100, 33f)), text(detail, R.id.txtMainSpirit1));

        // Checked without idling, so the detail updates its texts within the click.
        detail.findViewById(R.id.goToTomorrow).performClick();
        assertEquals(DateTime.now().plusDays(1).toString(DMY), text(detail, R.id.date_view));
        assertEquals(String.valueOf(sine(101, 23f)), text(detail, R.id.txtMainBody1));

        // a finger moving level to the left shows the next day
        BioRhythm curves = detail.findViewById(R.id.curvesBiorhythm);
        // A 100-pixel move to the left within 20 ms must count as a swipe to the next day, making
        // two days ahead in all.
        long t = SystemClock.uptimeMillis();
        curves.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
        curves.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 100, 0));
        curves.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 100, 0));
        assertEquals(DateTime.now().plusDays(2).toString(DMY), text(detail, R.id.date_view));
        assertEquals(String.valueOf(sine(102, 23f)), text(detail, R.id.txtMainBody1));

        pickDate(detail.findViewById(R.id.showDatePicker), 2030, 1, 15);
        assertEquals("15.01.2030", text(detail, R.id.date_view));
    }

    /** Counts the detail's midnight refreshes waiting on the main thread. */
    private static int pendingRefreshes() {
        // Writes the main looper's queue as text into queue, one message per line.
        StringBuilder queue = new StringBuilder();
        Looper.getMainLooper().dump(line -> queue.append(line).append('\n'), "");
        // Counts occurrences of the detail's first anonymous class name; the limit -1 keeps
        // trailing empty parts, so one occurrence gives two parts and a count of 1.
        return queue.toString().split("ActivityBiorhythmDetail\\$1", -1).length - 1;
    }

    @Test
    public void detailTurnsToTheNextDayAtMidnightOnlyWhileShowingToday() {
        storeThree();
        // this evening, as 'today' takes the date from the device's clock
        DateTime lateEvening = DateTime.now().withTime(23, 59, 50, 0);
        DateTimeUtils.setCurrentMillisFixed(lateEvening.getMillis());
        // Sets the paid version; the detail is then built directly for C, id 3, without the
        // overview.
        startMain(Constants.TYPE.PRO_ONE_YEAR);
        ActivityController<ActivityBiorhythmDetail> open = Robolectric.buildActivity(ActivityBiorhythmDetail.class,
                new Intent(context, ActivityBiorhythmDetail.class).putExtra("biorhythmID", 3)).setup();
        Activity detail = open.get();
        // Showing today schedules exactly one refresh for midnight.
        detail.findViewById(R.id.goToToday).performClick();
        assertEquals(1, pendingRefreshes());
        // paused over midnight: nothing moves; back, it shows the new day
        open.pause();
        DateTimeUtils.setCurrentMillisFixed(lateEvening.plusSeconds(15).getMillis());
        idle(12);
        assertEquals(lateEvening.toString(DMY), text(detail, R.id.date_view));
        open.resume();
        // Resuming catches up to the new day and leaves a single refresh waiting, not two.
        assertEquals(lateEvening.plusDays(1).toString(DMY), text(detail, R.id.date_view));
        assertEquals(1, pendingRefreshes());
        // a day the user stepped to stays: no refresh waits for the next midnight
        detail.findViewById(R.id.goToYesterday).performClick();
        assertEquals(lateEvening.toString(DMY), text(detail, R.id.date_view));
        // Stepping away from today removes the waiting refresh.
        assertEquals(0, pendingRefreshes());
    }

    @Test
    public void asymmetricalEstheticCurveHasNoGapAtItsTurns() {
        // Only sets the paid version; the person and the mode are stored afterwards and the detail
        // is built directly.
        startMain(Constants.TYPE.PRO_ONE_YEAR);
        // 730 days old: the esthetic phase is day 42 of 43, near the curve's low
        BiorhythmObject d = new BiorhythmObject("D", DateTime.now().minusDays(730).getMillis(), true, 1);
        d.setId(1);
        BioPreferences.getInstance().saveBiorhythms(context, new ArrayList<>(List.of(d)));
        // The mode preference is an ordinal int under the bio_mode key, read when the detail
        // opens.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("bio_mode", Enums.BioMode.asymmetrical.ordinal()).commit();
        Activity detail = Robolectric.buildActivity(ActivityBiorhythmDetail.class,
                new Intent(context, ActivityBiorhythmDetail.class).putExtra("biorhythmID", 1)).setup().get();
        detail.findViewById(R.id.btn_showAdditionalLines).performClick();
        // The extra lines include the esthetic curve, which must reach exactly -100 near its low
        // in the asymmetrical mode.
        assertEquals("-100", text(detail, R.id.txtEsthetic1));
    }

    @Test
    public void detailSwitchesModeAverageExtraCurvesAndComparesWithASecond() {
        Activity detail = openDetailOfC();
        BioRhythm curves = detail.findViewById(R.id.curvesBiorhythm);
        // One tap switches the detail's curves from the stored default to the asymmetrical mode.
        detail.findViewById(R.id.btn_switchBioMode).performClick();
        assertEquals(Enums.BioMode.asymmetrical, curves.getMode());

        detail.findViewById(R.id.btn_showAverageLines).performClick();
        detail.findViewById(R.id.btn_showAdditionalLines).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.averageValues).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.additionalValues).getVisibility());
        // With the extra lines shown, the mental value must be filled in.
        assertFalse(text(detail, R.id.txtMental1).isEmpty());

        detail.findViewById(R.id.btn_compare).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        idle(1);
        RecyclerView list = choose.findViewById(R.id.bioList);
        // The compare dialog lists all three stored people, C included.
        assertEquals(3, list.getChildCount());
        // Choosing A closes the dialog and adds A as the second person; the body text then names C
        // first and A after.
        list.getChildAt(0).performClick();
        assertFalse(choose.isShowing());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.txtName2).getVisibility());
        assertEquals("A", text(detail, R.id.txtName2));
        assertTrue(text(detail, R.id.txtBody).startsWith("C"));
        assertTrue(text(detail, R.id.txtBody).contains("A"));
        assertFalse(text(detail, R.id.txtMainBody2).isEmpty());

        detail.findViewById(R.id.btn_compare).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.noSecond).performClick();
        assertEquals(View.GONE, detail.findViewById(R.id.txtName2).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.txtMainBody2).getVisibility());
    }

    @Test
    public void detailSharesTheCurvesAsPngThroughTheFileProvider() throws Exception {
        Activity detail = openDetailOfC();
        // Sharing wraps a send Intent in a chooser; the image reaches other apps through the
        // FileProvider authority, not as a file path.
        detail.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("de.valsania.android.provider", uri.getAuthority());
        // The share writes Biorhythm.png into the app's external pictures folder, which the test
        // reads back.
        File png = new File(detail.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), "Biorhythm.png");
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(png)) {
            assertEquals(4, in.read(head));
        }
        // A PNG file begins with one non-ASCII byte followed by the letters PNG, so bytes 1 to 3
        // are checked.
        assertEquals("PNG", new String(head, 1, 3));
        // The export headline is hidden again once the picture has been made.
        assertEquals(View.GONE, detail.findViewById(R.id.exportHeadline).getVisibility());
    }

    @Test
    public void editListReordersFavouritesDeletesAndOpensOne() {
        storeThree();
        // The first start saves the language; the paid version is then set and the overview built
        // through a kept controller, so it can later be paused, stopped and restarted like a real
        // return.
        startMain().finish();
        Constants.VERSION = Constants.TYPE.PRO_ONE_YEAR;
        ActivityController<ActivityMain> overview = Robolectric.buildActivity(ActivityMain.class).setup();
        ActivityMain main = overview.get();
        StartApp.openDrawerItem(main, R.id.nav_biorhythm);
        main.findViewById(R.id.share).performClick();
        Activity edit = StartApp.follow(main);
        // The overview is paused and stopped as it would be once the editor covers it.
        overview.pause().stop();
        assertTrue(edit instanceof ActivityEditBiorhythms);
        RecyclerView list = edit.findViewById(R.id.bioList);

        // star C: it is stored as a favourite
        list.getChildAt(2).findViewById(R.id.fav_icon).performClick();
        idle(1);
        assertTrue(BioPreferences.getInstance().getBiorhythmObject(3, context).isFavorite());

        // drag A below B, as ItemTouchHelper calls the callback
        ActivityEditBiorhythms screen = (ActivityEditBiorhythms) edit;
        RecyclerView.ViewHolder a = list.getChildViewHolder(list.getChildAt(0));
        RecyclerView.ViewHolder b = list.getChildViewHolder(list.getChildAt(1));
        // onMove must return true to accept the move; onMoved then gets source position 0, target
        // position 1 and zero drop coordinates, as ItemTouchHelper passes them.
        assertTrue(screen.simpleCallbackItemTouchHelper.onMove(list, a, b));
        screen.simpleCallbackItemTouchHelper.onMoved(list, a, 0, b, 1, 0, 0);
        idle(1);
        // The stored order changes along with the list: B, A, C.
        assertEquals("BAC", storedNames());
        assertEquals("B", text(list.getChildAt(0), R.id.name));
        assertEquals("A", text(list.getChildAt(1), R.id.name));

        // delete B
        list.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1);
        assertEquals("AC", storedNames());
        assertEquals(2, list.getAdapter().getItemCount());

        // a tap on the name opens it for editing
        list.getChildAt(1).findViewById(R.id.name).performClick();
        Intent open = shadowOf(edit).getNextStartedActivity();
        assertEquals(ActivityAddBiorhythm.class.getName(), open.getComponent().getClassName());
        assertEquals(3, open.getIntExtra("biorhythmID", 0));

        // back on the overview, the lists show what was done
        edit.finish();
        // Restarting and resuming the overview must reload both lists from storage.
        overview.restart().resume();
        idle(1);
        // C was starred and B deleted, so the favourites are now A and C.
        assertEquals("AC", names(main.findViewById(R.id.favoriteBiorhythms)));
        main.findViewById(R.id.btn_all).performClick();
        idle(1);
        assertEquals("AC", names(main.findViewById(R.id.allBiorhythms)));
    }

    /**
     * The names of all stored people in stored order, joined without separators.
     */
    private String storedNames() {
        StringBuilder out = new StringBuilder();
        for (BiorhythmObject b : BioPreferences.getInstance().getAllBiorhythms(context)) out.append(b.getName());
        return out.toString();
    }

    @Test
    public void freeVersionAddButtonOffersTheStore() {
        startMain();
        // In the free version the editor is built directly, since the overview offers no way to
        // reach it.
        Activity edit = Robolectric.buildActivity(ActivityEditBiorhythms.class).setup().get();
        edit.findViewById(R.id.btn_add).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1);
        assertEquals(ActivityBuyPro.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addsANewBiorhythmAndEditsAnExistingOne() {
        storeThree();
        ActivityMain main = openBiorhythms(Constants.TYPE.PRO_ONE_YEAR);
        // The add pencil starts the add screen, which follow builds.
        main.findViewById(R.id.opt1).performClick();
        Activity add = StartApp.follow(main);
        assertTrue(add instanceof ActivityAddBiorhythm);
        add.findViewById(R.id.btn_save).performClick();
        // Saving without a name sets an error on the name field and stays on the add screen.
        assertEquals(add.getString(R.string.error_name_missing), ((EditText) add.findViewById(R.id.name)).getError().toString());

        ((EditText) add.findViewById(R.id.name)).setText("D");
        ((DatePicker) add.findViewById(R.id.date)).updateDate(1990, 4, 1);
        // DatePicker months are zero-based, so 4 here means May; saving returns to the overview.
        add.findViewById(R.id.btn_save).performClick();
        Activity back = StartApp.follow(add);
        assertTrue(back instanceof ActivityMain);
        // A newly added person is shown among the favourites, after A and B.
        assertEquals("ABD", names(back.findViewById(R.id.favoriteBiorhythms)));
        // D was added after the three stored ones, so it is element 3 of the stored list.
        BiorhythmObject d = BioPreferences.getInstance().getAllBiorhythms(context).get(3);
        assertEquals("01.05.1990", new DateTime(d.getDate()).toString(DMY));

        Intent editB = new Intent(context, ActivityAddBiorhythm.class).putExtra("biorhythmID", 2);
        Activity edit = Robolectric.buildActivity(ActivityAddBiorhythm.class, editB).setup().get();
        // Opening with an id turns the add screen into the edit screen.
        assertEquals(edit.getString(R.string.editBiorhythm), text(edit, R.id.toolbarTxt));
        assertEquals("B", text(edit, R.id.name));
        ((EditText) edit.findViewById(R.id.name)).setText("Bea");
        edit.findViewById(R.id.btn_save).performClick();
        // The edit replaces B in its place instead of adding a fifth entry.
        assertEquals("ABeaCD", storedNames());
    }

    /** Adds a person through the add screen as the user does, and returns to the overview. */
    private Activity add(Activity from, String name, int year, int month, int day) {
        // from has already started the add screen, so follow builds it; month is 1-based here and
        // converted for the picker.
        Activity add = StartApp.follow(from);
        ((EditText) add.findViewById(R.id.name)).setText(name);
        ((DatePicker) add.findViewById(R.id.date)).updateDate(year, month - 1, day);
        add.findViewById(R.id.btn_save).performClick();
        return StartApp.follow(add);
    }

    @Test
    public void aBirthDateCountsAsTheChosenDayInEveryTimeZone() {
        // A fixed clock at 10:00 in the Berlin zone makes the day count exact.
        inZone("Europe/Berlin");
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2026, 12, 16, 10, 0).getMillis());
        ActivityMain main = openBiorhythms(Constants.TYPE.PRO_ONE_YEAR);
        main.findViewById(R.id.opt1).performClick();
        Activity back = add(main, "Maria Keller", 1985, 7, 14);
        back.findViewById(R.id.opt1).performClick();
        back = add(back, "Jonas", 2026, 12, 1);
        RecyclerView fav = back.findViewById(R.id.favoriteBiorhythms);
        // LocalDate counts whole calendar days, so the expected age does not depend on clock time
        // or daylight saving.
        int days = Days.daysBetween(new LocalDate(1985, 7, 14), new LocalDate(2026, 12, 16)).getDays();
        assertEquals("Body: " + sine(days, 23f), text(fav.getChildAt(0), R.id.txtPhysical));
        assertEquals("14.07.1985", text(fav.getChildAt(0), R.id.txtBiorhythmDate));
        // The second person was born 15 days before the fixed today, so its body value is the sine
        // of 15 days.
        assertEquals("Body: " + sine(15, 23f), text(fav.getChildAt(1), R.id.txtPhysical));

        // 4 Nov 2018 had no midnight in Sao Paulo: it saves, and the edit screen shows it again
        inZone("America/Sao_Paulo");
        // Id 2 is the second person added above.
        Intent editJonas = new Intent(context, ActivityAddBiorhythm.class).putExtra("biorhythmID", 2);
        add(Robolectric.buildActivity(ActivityAddBiorhythm.class, editJonas).setup().get(), "Jonas", 2018, 11, 4);
        Activity edit = Robolectric.buildActivity(ActivityAddBiorhythm.class, editJonas).setup().get();
        assertEquals(4, ((DatePicker) edit.findViewById(R.id.date)).getDayOfMonth());
        // The stored millis, read in UTC, must fall on the chosen day, which is why the picker
        // shows day 4 again in the zone where saving happened.
        assertEquals("2018-11-04", new DateTime(BioPreferences.getInstance().getBiorhythmObject(2, context).getDate(), DateTimeZone.UTC).toLocalDate().toString());
    }

    @Test
    public void curvesTakeTheColoursAndTheModeFromTheSettings() {
        storeThree();
        ActivityMain main = startMain(Constants.TYPE.PRO_ONE_YEAR);
        // The colours are read from their own preferences file; the value is written before the
        // overview opens.
        context.getSharedPreferences("color_preferences", 0).edit().putString("color_body_1", "#FF123456").commit();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("bio_mode", Enums.BioMode.asymmetrical.ordinal()).commit();
        StartApp.openDrawerItem(main, R.id.nav_biorhythm);
        View row = ((RecyclerView) main.findViewById(R.id.favoriteBiorhythms)).getChildAt(0);
        BioRhythm curves = row.findViewById(R.id.curvesBiorhythm);
        assertEquals(Enums.BioMode.asymmetrical, curves.getMode());
        // The custom colour is used both by the row's curves and by the body text's background.
        assertEquals(0xFF123456, curves.getColorsHex()[BioRhythm.BODY]);
        assertEquals(0xFF123456, ((android.graphics.drawable.ColorDrawable) row.findViewById(R.id.txtPhysical).getBackground()).getColor());
        // In the asymmetrical mode the body value no longer equals the plain sine of the age.
        assertNotEquals("Body: " + sine(6, 23f), text(row, R.id.txtPhysical));
    }
}
