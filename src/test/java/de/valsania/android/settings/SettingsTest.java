/*
 * Drives the settings list in ActivityMain and the editor activities its rows open. Tests check
 * which rows the free and paid versions show, inline toggles, recycled rows, option lists,
 * language and theme, colours, coordinates, date and time formats, and importing preferences from
 * a JSON file opened with ACTION_VIEW. Rows are found by walking the window's views and matching
 * title text. open and choose follow the started activity through StartApp.follow. start and leave
 * keep an ActivityController, so that an editor can be ended by the back key and its lifecycle
 * before the next screen is read. Assertions read the default shared preferences, plus a separate
 * "color_preferences" file for colours.
 */
package de.valsania.android.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.skydoves.colorpickerview.ColorPickerView;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import de.valsania.android.AppTestBase;
import de.valsania.android.Constants;
import de.valsania.android.R;
import de.valsania.android.StartApp;
import de.valsania.android.activities.ActivityMain;
import de.valsania.android.activities.Start;
import de.valsania.android.biorhythm.BioPreferences;
import de.valsania.android.biorhythm.BiorhythmObject;
import de.valsania.android.calculations.Enums;
import de.valsania.android.objects.AdapterDefaultItem;
import de.valsania.android.objects.DefaultItem;

/** A tall screen, so that every row of the settings list is laid out. */
@Config(qualifiers = "h2000dp")
public class SettingsTest extends AppTestBase {

    /**
     * The default preferences of the test's context, where the settings asserted here are stored.
     */
    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Depth-first search that checks the view itself before its children, and returns the first
     * match or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * The first RecyclerView in the window, which on these screens is the settings or option list.
     */
    private static RecyclerView list(Activity screen) {
        return find(screen.getWindow().getDecorView(), RecyclerView.class);
    }

    /** The settings row with this title, or null. */
    private static View row(Activity screen, int title) {
        // Only children currently laid out are searched, so a row off screen or not in the list
        // both give null. The title is matched against the string resource in the screen's current
        // language.
        RecyclerView list = list(screen);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.title);
            if (t != null && t.getText().toString().equals(screen.getString(title))) return list.getChildAt(i);
        }
        return null;
    }

    private static String value(Activity screen, int title) {
        return ((TextView) row(screen, title).findViewById(R.id.value)).getText().toString();
    }

    /** Taps a settings row and follows to the editor it opens. */
    private static Activity open(Activity main, int title) {
        // Follows the activity that the row's click started and returns it.
        row(main, title).performClick();
        return StartApp.follow(main);
    }

    /** Taps a settings row and starts the editor it opens, kept under the test's control so that it can be left. */
    private static ActivityController<? extends Activity> start(Activity main, int title) throws Exception {
        row(main, title).performClick();
        // Takes the started intent, resolves its class by name and builds that activity with
        // setup(), which runs create, start and resume.
        Intent next = shadowOf(main).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, next).setup();
    }

    /** Leaves an editor by the back key, as the system ends it, and follows where it leads. */
    private static Activity leave(ActivityController<? extends Activity> editor) {
        // The back key comes first, then pause, stop and destroy in order, so an editor that saves
        // on leaving has written its value before follow reads where it leads.
        editor.get().onBackPressed();
        editor.pause().stop().destroy();
        return StartApp.follow(editor.get());
    }

    /** Taps a row of an option list and follows where it leads. */
    private static Activity choose(Activity editor, int index) {
        // Lets the list lay out first. The index is a child index, which matches the option's
        // position while the list is at its top.
        idle(1);
        list(editor).getChildAt(index).performClick();
        return StartApp.follow(editor);
    }

    /**
     * An option counts as chosen when its checkmark view is visible.
     */
    private static boolean checked(Activity editor, int index) {
        return list(editor).getChildAt(index).findViewById(R.id.checked).getVisibility() == View.VISIBLE;
    }

    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.toolbarTxt)).getText().toString();
    }

    private ActivityMain settings(Constants.TYPE version) {
        // The free version uses the plain startMain(); other versions are passed in.
        ActivityMain main = version == Constants.TYPE.LITE ? startMain() : startMain(version);
        StartApp.openDrawerItem(main, R.id.nav_settings);
        return main;
    }

    @Test
    public void settingsListHidesProItemsInTheFreeVersionAndTogglesInline() {
        ActivityMain main = settings(Constants.TYPE.LITE);
        assertNotNull(row(main, R.string.language));
        assertNotNull(row(main, R.string.colors));
        assertNull(row(main, R.string.calc_mode));
        assertNull(row(main, R.string.location));
        assertNull(row(main, R.string.bio_mode));
        assertNull(row(main, R.string.show_description));

        // VERSION is static. Reopening the drawer item rebuilds the list with the paid rows
        // without restarting the activity.
        Constants.VERSION = Constants.TYPE.PRO_ONE_YEAR;
        StartApp.openDrawerItem(main, R.id.nav_settings);
        assertNotNull(row(main, R.string.calc_mode));
        assertNotNull(row(main, R.string.location));
        assertNotNull(row(main, R.string.bio_for_widget));
        // Each tap writes the preference at once: first true, then false. The defaults are the
        // opposite of what is expected, so a missing key fails both checks.
        SwitchCompat daily = row(main, R.string.biorhythm_in_dailyview).findViewById(R.id.toggleValue);
        assertFalse(daily.isChecked());
        daily.performClick();
        assertTrue(prefs().getBoolean(Enums.PREF_KEYS.ShowBioInDaily.getKey(), false));
        daily.performClick();
        assertFalse(prefs().getBoolean(Enums.PREF_KEYS.ShowBioInDaily.getKey(), true));
    }

    @Test
    public void aRecycledToggleRowWritesNothingForTheRowItShowedBefore() {
        ActivityMain main = settings(Constants.TYPE.PRO_ONE_YEAR);
        RecyclerView list = list(main);
        LinkedList<DefaultItem> items = new LinkedList<>();
        // Two toggle items, bio_in_daily off and show_description on, in an adapter built
        // directly.
        items.add(new ItemSettings(Keys.KEY.bio_in_daily, R.string.biorhythm_in_dailyview, false, 0));
        items.add(new ItemSettings(Keys.KEY.show_description, R.string.show_description, true, 0));
        AdapterDefaultItem adapter = new AdapterDefaultItem((android.content.Context) main, items);
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 5);
        // Binding one holder to position 0 and then to position 1 is what the list does when it
        // reuses a row.
        adapter.bindViewHolder(holder, 0);
        // the list scrolls and the row is reused for the other toggle
        adapter.bindViewHolder(holder, 1);
        // Rebinding must not write the first item's value: ShowBioInDaily has no key at all.
        assertFalse(prefs().contains(Enums.PREF_KEYS.ShowBioInDaily.getKey()));
        // the user flips it; rows bound again keep that choice
        holder.itemView.findViewById(R.id.toggleValue).performClick();
        // The tap flips show_description from true to false. Binding both positions again must
        // leave that choice in place, which the default of true in the next check would expose.
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        assertFalse(prefs().getBoolean(Enums.PREF_KEYS.ShowDescription.getKey(), true));
    }

    @Test
    public void anOptionRowShowsTheCheckmarkOfItsOwnItemAndTakesATapWithNoneChecked() {
        ActivityMain main = settings(Constants.TYPE.LITE);
        List<ItemSettings> items = new ArrayList<>();
        // Two start_of_week options with values 0 and 1, with option 0 marked as chosen.
        for (int day = 0; day < 2; day++) items.add(new ItemSettings(Keys.KEY.start_of_week, R.string.start_of_week, day, 0));
        items.get(0).setSelected(true);
        AdapterDetailsItem adapter = new AdapterDetailsItem(main, items);
        AdapterDetailsItem.ViewHolder holder = adapter.createViewHolder(list(main), 0);
        adapter.bindViewHolder(holder, 0);
        // the list scrolls and the row is reused for the option that is not saved
        adapter.bindViewHolder(holder, 1);
        // When rebound to the unchosen option, the holder hides the checkmark it showed for option
        // 0.
        assertEquals(View.GONE, holder.checked.getVisibility());

        // a list where no row is checked, as when the saved choice is not laid out
        items.get(0).setSelected(false);
        // A fresh adapter where no option is chosen. A tap on option 1 checks it and stores its
        // value 1; the default of 0 shows whether it was stored.
        adapter = new AdapterDetailsItem(main, items);
        holder = adapter.createViewHolder(list(main), 0);
        adapter.bindViewHolder(holder, 1);
        holder.itemView.performClick();
        assertEquals(View.VISIBLE, holder.checked.getVisibility());
        assertEquals(1, prefs().getInt(Enums.PREF_KEYS.StartOfWeek.getKey(), 0));
    }

    @Test
    public void eachOptionListShowsTheSavedChoiceSavesANewOneAndGoesBackToTheSettings() {
        // Two biorhythms, A with id 1 and B with id 2, are saved before the settings open, so the
        // widget's option list holds both.
        List<BiorhythmObject> bios = new ArrayList<>();
        for (String name : new String[]{"A", "B"}) {
            BiorhythmObject b = new BiorhythmObject(name, DateTime.now().minusYears(30).getMillis(), true, bios.size());
            b.setId(bios.size() + 1);
            bios.add(b);
        }
        BioPreferences.getInstance().saveBiorhythms(context, bios);
        Activity main = settings(Constants.TYPE.PRO_ONE_YEAR);

        int[] titles = {R.string.privacy_analytics, R.string.calc_mode, R.string.sorting, R.string.bio_mode, R.string.start_of_week};
        // the row saved by default is checked; a tap on the other row saves its value
        int[] savedRow = {1, 0, 1, 0, 0};
        for (int i = 0; i < titles.length; i++) {
            Activity editor = open(main, titles[i]);
            assertTrue(editor instanceof ActivitySettingsDetail);
            assertEquals(editor.getString(titles[i]), title(editor));
            idle(1);
            assertTrue(checked(editor, savedRow[i]));
            // Each choice returns to ActivityMain, and the next round opens its editor from there.
            main = choose(editor, 1 - savedRow[i]);
            assertTrue(main instanceof ActivityMain);
            assertEquals(main.getString(R.string.settings), title(main));
        }
        assertTrue(prefs().getBoolean(Enums.PREF_KEYS.Privacy.getKey(), false));
        assertEquals(1, prefs().getInt(Enums.PREF_KEYS.CalculationMode.getKey(), 0));
        assertFalse(prefs().getBoolean(Enums.PREF_KEYS.Sorting.getKey(), true));
        assertEquals(1, prefs().getInt(Keys.KEY.bio_mode.getPrefKey(), 0));
        assertEquals(1, prefs().getInt(Enums.PREF_KEYS.StartOfWeek.getKey(), 0));
        // After the return, the rows' value texts show the new choices.
        assertEquals(main.getString(R.string.bio_mode_asymmetrical), value(main, R.string.bio_mode));
        assertEquals(main.getString(R.string.sorting_az), value(main, R.string.sorting));

        // the widget's biorhythm is chosen from the stored ones
        main = choose(open(main, R.string.bio_for_widget), 1);
        assertEquals(2, prefs().getInt(Keys.KEY.bio_for_widget.getPrefKey(), 0));
        assertEquals("B", value(main, R.string.bio_for_widget));
    }

    @Test
    public void languageTakesEffectAndAThemeChangeRestartsThroughStart() {
        Activity main = settings(Constants.TYPE.PRO_ONE_YEAR);
        assertNull(row(main, R.string.meals));
        Activity editor = open(main, R.string.language);
        idle(1);
        // Row 1 is the chosen language before the change. Row 0 switches to German: the title
        // reads "Einstellungen" and LANG becomes DE.
        assertTrue(checked(editor, 1));
        main = choose(editor, 0);
        assertEquals("Einstellungen", title(main));
        assertEquals(Enums.Language.DE, ActivityMain.LANG);

        // German brings the meals option
        main = choose(open(main, R.string.meals), 1);
        assertEquals(1, prefs().getInt(Enums.PREF_KEYS.Meals.getKey(), 0));

        editor = open(main, R.string.theme);
        idle(1);
        // The theme list is indexed by the enum's ordinal. Picking a theme starts Start instead of
        // returning to the settings; Start is built from that intent and followed through to
        // ActivityMain.
        list(editor).getChildAt(Enums.Themes.light_blank.ordinal()).performClick();
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(Start.class.getName(), next.getComponent().getClassName());
        Activity restarted = StartApp.follow(Robolectric.buildActivity(Start.class, next).setup().get());
        assertTrue(restarted instanceof ActivityMain);
        // After the restart, the static theme is light_blank and the dark flag is off.
        assertEquals(Enums.Themes.light_blank, Constants.THEME);
        assertFalse(Constants.DARK_THEME);
    }

    @Test
    public void coloursAreChosenSavedAndResetToTheDefaults() throws Exception {
        Activity main = settings(Constants.TYPE.LITE);
        Activity colours = open(main, R.string.colors);
        assertTrue(colours instanceof ActivitySetColors);
        idle(1);
        // free version: rating and the main curves of the first biorhythm
        assertEquals(2 + 3 + 4, list(colours).getAdapter().getItemCount());

        // Child 5 is checked to be the body row before it is tapped.
        View body = list(colours).getChildAt(5);
        assertEquals(colours.getString(R.string.body), ((TextView) body.findViewById(R.id.title)).getText().toString());
        body.performClick();
        idle(1);
        Dialog picker = ShadowDialog.getLatestDialog();
        ColorPickerView view = find(picker.getWindow().getDecorView(), ColorPickerView.class);
        // Green is picked in the dialog's colour view and confirmed with the positive button.
        view.selectByHsvColor(0xFF00FF00);
        ((androidx.appcompat.app.AlertDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1);
        String saved = context.getSharedPreferences("color_preferences", 0).getString("color_body_1", "");
        // The colour is saved as "#" plus eight uppercase hex digits, e.g. 0xFF00FF00 gives
        // "#FF00FF00", and the row's icon shows the same colour.
        assertEquals(String.format("#%08X", view.getColor()), saved);
        assertEquals(view.getColor(), ((ColorDrawable) body.findViewById(R.id.icon).getBackground()).getColor());

        // Reset and its confirmation store the default for body_1 again.
        colours.findViewById(R.id.btn_reset_colors).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1);
        assertEquals(0xFFE53935, Keys.COLOR_KEY.body_1.getColor(context.getSharedPreferences("color_preferences", 0)));
    }

    @Test
    public void coordinatesScreenOpensWithoutPlayServicesAndKeepsTheSavedPlace() throws Exception {
        Activity main = settings(Constants.TYPE.PRO_ONE_YEAR);
        // The latitude is read first. Opening and leaving the screen without a choice must leave
        // it as it was.
        float lat = prefs().getFloat("lat", 0);
        ActivityController<? extends Activity> coords = start(main, R.string.location);
        assertTrue(coords.get() instanceof ActivitySetCoords);
        assertEquals(main.getString(R.string.location), title(coords.get()));
        Activity back = leave(coords);
        assertTrue(back instanceof ActivityMain);
        assertEquals(lat, prefs().getFloat("lat", 0), 0f);
        // The row's value starts with the latitude to two decimals, e.g. 52.5 gives "52.50".
        assertEquals(String.format("%.2f", lat), value(back, R.string.location).substring(0, String.format("%.2f", lat).length()));
    }

    @Test
    public void dateFormatPartsMakeThePatternThatTheDayViewUses() throws Exception {
        Activity main = settings(Constants.TYPE.LITE);
        ActivityController<? extends Activity> editor = start(main, R.string.date_format);
        Activity format = editor.get();
        assertTrue(format instanceof ActivitySetDateFormat);
        // The four choices give "EEE, yyyy/M/dd". It is already stored before the editor is left,
        // so each tap saves.
        format.findViewById(R.id.rb_date_order_YMD).performClick();
        format.findViewById(R.id.chbox_show_weekday).performClick();
        format.findViewById(R.id.rb_month_small_endian).performClick();
        format.findViewById(R.id.rb_divider_slash).performClick();
        String pattern = "EEE, yyyy/M/dd";
        assertEquals(pattern, prefs().getString(Enums.PREF_KEYS.DateFormat.getKey(), ""));
        // the divider choices preview today in the chosen pattern
        assertEquals(DateTime.now().toString("EEE, yyyy-M-dd"), ((TextView) format.findViewById(R.id.rb_divider_hyphen)).getText().toString());

        main = leave(editor);
        // The settings row and the daily view's date both format today with the saved pattern.
        assertEquals(DateTime.now().toString(pattern), value(main, R.string.date_format));
        StartApp.openDrawerItem(main, R.id.nav_dailyview);
        assertEquals(DateTime.now().toString(pattern), ((TextView) main.findViewById(R.id.date_view)).getText().toString());
    }

    @Test
    public void timeFormatIsSavedOnLeavingAndUsedByTheDayView() throws Exception {
        Activity main = settings(Constants.TYPE.LITE);
        ActivityController<? extends Activity> editor = start(main, R.string.time_format);
        assertTrue(editor.get() instanceof ActivitySetTimeFormat);
        // Hours 0 to 11 with no leading zero give "K:mm a". It is checked only after leaving the
        // editor.
        editor.get().findViewById(R.id.rb_hour_0_12_KK).performClick();
        editor.get().findViewById(R.id.chbox_show_leading_zero).performClick();
        main = leave(editor);
        assertEquals("K:mm a", prefs().getString(Enums.PREF_KEYS.TimeFormat.getKey(), ""));
        assertFalse(prefs().getBoolean(Enums.PREF_KEYS.TimeLeadingZero.getKey(), true));
        assertEquals(DateTime.now().toString("K:mm a"), value(main, R.string.time_format));
        StartApp.openDrawerItem(main, R.id.nav_dailyview);
        String shown = StartApp.texts(main.getWindow().getDecorView(), new StringBuilder()).toString();
        // Case-insensitive search, across all texts of the daily view, for a time such as "9:05
        // am".
        assertTrue(shown, shown.matches("(?is).*\\b\\d{1,2}:\\d\\d [ap]m\\b.*"));
    }

    @Test
    public void formatEditorsStartedWithoutASettingsKeyCloseAndKeepTheSavedFormats() {
        startMain().finish();
        // Formats written before the editors start. An editor built with no intent extras finishes
        // during setup and must leave both formats as they are.
        prefs().edit().putString(Enums.PREF_KEYS.TimeFormat.getKey(), "K:mm a").putString(Enums.PREF_KEYS.DateFormat.getKey(), "d/M").commit();
        for (Class<? extends Activity> type : List.of(ActivitySetDateFormat.class, ActivitySetTimeFormat.class)) {
            ActivityController<? extends Activity> editor = Robolectric.buildActivity(type).setup();
            assertTrue(editor.get().isFinishing());
            editor.pause().stop().destroy();
        }
        assertEquals("K:mm a", prefs().getString(Enums.PREF_KEYS.TimeFormat.getKey(), ""));
        assertEquals("d/M", prefs().getString(Enums.PREF_KEYS.DateFormat.getKey(), ""));
    }

    /**
     * Opens the URI in ActivityMain the way another app would. setup() runs the lifecycle, so the
     * import's toast can be read straight after.
     */
    private Activity openFile(Uri uri) {
        Intent view = new Intent(Intent.ACTION_VIEW, uri);
        return Robolectric.buildActivity(ActivityMain.class, view).setup().get();
    }

    @Test
    public void importReadsEveryKindOfValueFromAJsonFile() throws Exception {
        startMain(Constants.TYPE.PRO_ONE_YEAR).finish();
        // A stored biorhythm named Old with id 1, which the import must keep.
        BiorhythmObject old = new BiorhythmObject("Old", 0, true, 0);
        old.setId(1);
        List<BiorhythmObject> stored = new ArrayList<>();
        stored.add(old);
        BioPreferences.getInstance().saveBiorhythms(context, stored);

        // Entries are keyed by the ordinal of PREF_KEYS, with boolean, int, string and float
        // values. The entry with key 99 carries a biorhythm list as a nested JSON string, holding
        // Ann with id 1 and Ben with id 7. The ShowBioInDaily entry names Ben's id 7 for the
        // widget, and the Colors entry carries one colour.
        String json = "[" +
                "{\"key\":99,\"biorhythm\":\"[{\\\"name\\\":\\\"Ann\\\",\\\"day\\\":0,\\\"isFavorite\\\":true,\\\"order\\\":1,\\\"id\\\":1}," +
                "{\\\"name\\\":\\\"Ben\\\",\\\"day\\\":0,\\\"isFavorite\\\":false,\\\"order\\\":2,\\\"id\\\":7}]\"}," +
                "{\"key\":" + Enums.PREF_KEYS.DateShowWeekday.ordinal() + ",\"value\":true}," +
                "{\"key\":" + Enums.PREF_KEYS.StartOfWeek.ordinal() + ",\"value\":6}," +
                "{\"key\":" + Enums.PREF_KEYS.TimeFormat.ordinal() + ",\"value\":\"K:mm a\"}," +
                "{\"key\":" + Enums.PREF_KEYS.Latitude.ordinal() + ",\"value\":52.5}," +
                "{\"key\":" + Enums.PREF_KEYS.ShowBioInDaily.ordinal() + ",\"value\":true,\"widget\":{\"bioid\":7,\"keyname\":\"bio_for_widget\"}}," +
                "{\"key\":" + Enums.PREF_KEYS.Colors.ordinal() + ",\"value\":true,\"colors\":[{\"colorName\":\"color_soul_1\",\"colorHexCode\":\"#FF00FF00\"}]}" +
                "]";
        File file = new File(context.getCacheDir(), "valsania.json");
        try (FileWriter out = new FileWriter(file, StandardCharsets.UTF_8)) {
            out.write(json);
        }
        openFile(Uri.fromFile(file));

        assertEquals(context.getString(R.string.preferences_import_done), ShadowToast.getTextOfLatestToast());
        assertTrue(prefs().getBoolean(Enums.PREF_KEYS.DateShowWeekday.getKey(), false));
        assertEquals(6, prefs().getInt(Enums.PREF_KEYS.StartOfWeek.getKey(), 0));
        assertEquals("K:mm a", prefs().getString(Enums.PREF_KEYS.TimeFormat.getKey(), ""));
        assertEquals(52.5f, prefs().getFloat(Enums.PREF_KEYS.Latitude.getKey(), 0), 0f);
        assertTrue(prefs().getBoolean(Enums.PREF_KEYS.ShowBioInDaily.getKey(), false));
        assertEquals("#FF00FF00", context.getSharedPreferences("color_preferences", 0).getString("color_soul_1", ""));
        // the imported ones are added after the stored one, with new ids; the widget follows Ben's new id
        StringBuilder names = new StringBuilder();
        for (BiorhythmObject b : BioPreferences.getInstance().getAllBiorhythms(context)) names.append(b.getName()).append(b.getId());
        // Imported biorhythms are appended after Old and renumbered: Ann gets 2 and Ben gets 3,
        // and the widget's 7 follows Ben to 3.
        assertEquals("Old1Ann2Ben3", names.toString());
        assertEquals(3, prefs().getInt("bio_for_widget", 0));
    }

    @Test
    public void aFileThatIsNotTheExpectedJsonGivesTheFailedToast() {
        startMain().finish();
        Uri uri = Uri.parse("content://downloads/valsania.json");
        // The shadow resolver hands out this stream for the content URI. Text that is not JSON
        // gives the failed toast.
        shadowOf(context.getContentResolver()).registerInputStream(uri,
                new ByteArrayInputStream("<prefs>not json</prefs>".getBytes(StandardCharsets.UTF_8)));
        openFile(uri);
        assertEquals(context.getString(R.string.preferences_import_failed), ShadowToast.getTextOfLatestToast());

        Uri unknownKey = Uri.parse("content://downloads/other.json");
        // A list with an entry for key 500 and a colours entry with no colours also gives the
        // failed toast.
        shadowOf(context.getContentResolver()).registerInputStream(unknownKey,
                new ByteArrayInputStream(("[{\"key\":500,\"value\":1},{\"key\":" + Enums.PREF_KEYS.Colors.ordinal()
                        + ",\"value\":true,\"colors\":[]}]").getBytes(StandardCharsets.UTF_8)));
        openFile(unknownKey);
        assertEquals(context.getString(R.string.preferences_import_failed), ShadowToast.getTextOfLatestToast());

        // a theme or meals option that this version does not have is not stored, and the app starts
        Uri unknownTheme = Uri.parse("content://downloads/theme.json");
        // A theme and a meals option of value 9 are rejected. The app still starts, the theme
        // stays dark and no meals key is stored.
        shadowOf(context.getContentResolver()).registerInputStream(unknownTheme,
                new ByteArrayInputStream(("[{\"key\":" + Enums.PREF_KEYS.Theme.ordinal() + ",\"value\":9},{\"key\":"
                        + Enums.PREF_KEYS.Meals.ordinal() + ",\"value\":9}]").getBytes(StandardCharsets.UTF_8)));
        assertTrue(openFile(unknownTheme) instanceof ActivityMain);
        assertEquals(context.getString(R.string.preferences_import_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(Enums.Themes.dark, Constants.THEME);
        assertFalse(prefs().contains(Enums.PREF_KEYS.Meals.getKey()));
    }

    @Test
    public void aFileThatArrivesInPiecesIsReadWhole() {
        startMain().finish();
        Uri uri = Uri.parse("content://downloads/pieces.json");
        String json = "[{\"key\":" + Enums.PREF_KEYS.StartOfWeek.ordinal() + ",\"value\":6}]";
        // a provider's stream tells only what it has at hand, here the first piece
        shadowOf(context.getContentResolver()).registerInputStream(uri, new SequenceInputStream(
                new ByteArrayInputStream(json.substring(0, 10).getBytes(StandardCharsets.UTF_8)),
                new ByteArrayInputStream(json.substring(10).getBytes(StandardCharsets.UTF_8))));
        openFile(uri);
        assertEquals(context.getString(R.string.preferences_import_done), ShadowToast.getTextOfLatestToast());
        assertEquals(6, prefs().getInt(Enums.PREF_KEYS.StartOfWeek.getKey(), 0));
    }
}
