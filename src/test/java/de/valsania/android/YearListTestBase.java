package de.valsania.android;

import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import de.valsania.android.activities.ActivityMain;
import de.valsania.android.objects.DefaultItem;

/** Shared by the tests of the year lists from the drawer (moon phases, retrograde planets), which run in UTC. */
public abstract class YearListTestBase extends AppTestBase {

    protected ActivityMain main;
    private final int navItem;

    protected YearListTestBase(int navItem) {
        this.navItem = navItem;
    }

    @Before
    public void utc() {
        useUtc();
    }

    protected void open(Constants.TYPE version) {
        main = version == Constants.TYPE.LITE ? startMain() : startMain(version);
        StartApp.openDrawerItem(main, navItem);
    }

    /** A view of the shown screen (the day view's views, with the same ids, stay in the window). */
    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        return (T) main.getSupportFragmentManager().findFragmentById(R.id.individual_view).requireView().findViewById(id);
    }

    protected ArrayList<DefaultItem> items() {
        return ReflectionHelpers.getField(main.getSupportFragmentManager().findFragmentById(R.id.individual_view), "items");
    }

    protected String year() {
        return ((TextView) view(R.id.date_view)).getText().toString();
    }

    /** The picker (pro): choose a day of the year, close the dialog with back. */
    protected void pickYear(int year) {
        pickDate(view(R.id.showDatePicker), year, 6, 1);
    }
}
