package de.valsania.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;

import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import org.joda.time.DateTimeZone;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.TimeZone;

import de.valsania.android.activities.ActivityMain;
import de.valsania.android.activities.Start;
import de.valsania.android.calculations.DataBase;
import de.valsania.android.settings.Keys;

/**
 * Shared by the tests: each test starts as a new process would, without the static state (the database helper,
 * FileProvider's roots, the paid flag) that an earlier test left in this JVM.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Context context;

    @Before
    public void newProcess() throws Exception {
        Field db = DataBase.class.getDeclaredField("mInstance");
        db.setAccessible(true);
        db.set(null, null);
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        Constants.VERSION = Constants.TYPE.LITE;
        Constants.VERSION_CHECKED = false;
        context = RuntimeEnvironment.getApplication();
    }

    /** Saves the language choice (Enums.Language index: 0 DE, 1 EN), so that Start goes on to the main screen. */
    protected void chooseLanguage(int index) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(Keys.KEY.language.getPrefKey(), index).commit();
    }

    /** Starts the app at its launcher activity, in English, and follows it into ActivityMain (free version). */
    protected ActivityMain startMain() {
        chooseLanguage(1);
        return (ActivityMain) StartApp.follow(Robolectric.buildActivity(Start.class).setup().get());
    }

    /** Starts the app, then sets the paid version as the store would after a purchase, and opens the main screen. */
    protected ActivityMain startMain(Constants.TYPE version) {
        startMain().finish();
        Constants.VERSION = version;
        return Robolectric.buildActivity(ActivityMain.class).setup().get();
    }

    /** Runs the test in UTC (java.util and Joda), so that expected times read as swetest gives them. */
    protected static void useUtc() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        DateTimeZone.setDefault(DateTimeZone.UTC);
    }

    /** Lets the main thread run for the given seconds (0: 50 ms). */
    protected static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(seconds == 0 ? Duration.ofMillis(50) : Duration.ofSeconds(seconds));
    }

    /** Taps a screen's date button, chooses the date (month 1-12) in its picker and closes it with back, which applies it. */
    protected static void pickDate(View button, int year, int month, int day) {
        button.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.valsaniaDate)).updateDate(year, month - 1, day);
        picker.cancel();
        idle(1);
    }
}
