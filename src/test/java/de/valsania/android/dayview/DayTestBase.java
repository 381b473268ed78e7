package de.valsania.android.dayview;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.function.Consumer;

import de.valsania.android.AppTestBase;
import de.valsania.android.Constants;
import de.valsania.android.R;
import de.valsania.android.activities.ActivityMain;

/**
 * The day view's tests run in UTC, so that the dates checked with swetest are the dates shown, and each starts with
 * the tips category a new process starts with.
 */
abstract class DayTestBase extends AppTestBase {

    ActivityMain main;

    @Before
    public void utc() {
        useUtc();
        TabTipps.lastSelectedCategory = 0;
    }

    @After
    public void realClock() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    /** Starts the app (its first start writes the default settings), changes settings, opens the main screen. */
    void open(Constants.TYPE version, Consumer<SharedPreferences.Editor> settings) {
        startMain().finish();
        Constants.VERSION = version;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        settings.accept(editor);
        editor.commit();
        main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        idle(1);
    }

    View view(int id) {
        return main.findViewById(id);
    }

    String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    String string(int id) {
        return main.getString(id);
    }

    FragmentDaily daily() {
        return (FragmentDaily) main.getSupportFragmentManager().findFragmentById(R.id.individual_view);
    }

    /** Chooses a date in the date picker; the picker applies it when it is closed. */
    void pickDate(int year, int month, int day) {
        pickDate(view(R.id.showDatePicker), year, month, day);
    }
}
