/*
 * Shows every moon phase of one calendar year in a list grouped under month headlines, and lets
 * the user step between years or pick a year within version-dependent limits. onCreate reads the
 * time format preference, sets the shown date and builds the items before onCreateView creates the
 * adapter from them, so that order matters. The layout is inflated into a bare FrameLayout, so a
 * configuration change can clear and refill the same container. Every year change goes through
 * doUpdate, which rebuilds the items and hands them to the adapter, and the PDF export takes the
 * same item list.
 */
package de.valsania.android.moonphases;

import static de.valsania.android.Constants.DARK_THEME;
import static de.valsania.android.Constants.THEME;
import static de.valsania.android.Constants.VERSION;
import static de.valsania.android.activities.ActivityMain.BACKGROUND;
import static de.valsania.android.calculations.Functions.calcDateFromJulianDateUT;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.valsania.android.Constants;
import de.valsania.android.Constants.TYPE;
import de.valsania.android.R;
import de.valsania.android.activities.Start;
import de.valsania.android.calculations.Enums.PREF_KEYS;
import de.valsania.android.calculations.Enums.Themes;
import de.valsania.android.calculations.Functions;
import de.valsania.android.calculations.LanguageHelper;
import de.valsania.android.export.PDF;
import de.valsania.android.export.PDFProgress;
import de.valsania.android.objects.DefaultItem;
import de.valsania.android.objects.Moon;
import de.valsania.android.objects.MoonPhase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class FragmentMoonphases extends Fragment implements View.OnClickListener {

    private Context context;
    private DateTime cal;
    private TextView dateView;
    private Dialog dialog;
    private AdapterMoonphaseItem adapter;
    private ArrayList<DefaultItem> items;
    private String simpleTimeFormat;
    private DateTime minDate;
    private DateTime maxDate;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an activity, only the Start activity is launched and no fields are filled, so
        // the view methods would find cal and items unset.
        this.context = getActivity();
        if (this.context == null)
            startActivity(new Intent(getActivity(), Start.class));
        else {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
            this.simpleTimeFormat = prefs.getString(PREF_KEYS.TimeFormat.getKey(), (String) PREF_KEYS.TimeFormat.getDefaultValue());

            // Set only when empty, so a date already held by this instance is kept.
            if (this.cal == null)
                this.cal = DateTime.now();

            // The LITE build uses a narrower allowed period than other builds, and the year
            // buttons, the picker and its result checks all use these bounds.
            this.minDate = (VERSION == TYPE.LITE) ? Constants.minDate : Constants.minDatePro;
            this.maxDate = (VERSION == TYPE.LITE) ? Constants.maxDate : Constants.maxDatePro;

            this.setItems();
        }
    }

    /**
     * Fills the items array with the moon phases.
     */
    private void setItems() {
        Moon moon = new Moon(context);
        // Built in the default time zone and then converted to UTC, so the range runs from local
        // midnight on 1 January of the shown year to local midnight of the next year.
        DateTime startDate = new DateTime(this.cal.getYear(), 1, 1, 0, 0, 0).toDateTime(DateTimeZone.UTC);
        DateTime endDate = new DateTime(this.cal.getYear() + 1, 1, 1, 0, 0, 0).toDateTime(DateTimeZone.UTC);
        double[] moonPhases = moon.getPhasesForOneYear(Functions.getJDFromUT(startDate), Functions.getJDFromUT(endDate));

        ArrayList<MoonPhase> dataList = new ArrayList<>();
        int phaseType = 0;
        // Marker protocol: 0 to 3 set the phase type for the Julian dates that follow, and -1 ends
        // the data. Entries before any marker count as new moons because phaseType starts at 0.
        for (double moonPhase : moonPhases) {
            if(moonPhase == -1.0)
                break;
            // Converted before the marker checks, so marker values are converted too, but only
            // real dates are stored.
            DateTime dt = calcDateFromJulianDateUT(moonPhase);
            if (moonPhase == 0.0)
                phaseType = 0;
            else if (moonPhase == 1.0)
                phaseType = 1;
            else if (moonPhase == 2.0)
                phaseType = 2;
            else if (moonPhase == 3.0)
                phaseType = 3;
            else if (phaseType == 0)
                dataList.add(new MoonPhase(dt, this.getString(R.string.newmoon), R.drawable.newmoon, dt.toString(this.simpleTimeFormat) + " " + dt.getZone().getShortName(dt.getMillis(), Locale.getDefault())));
            else if (phaseType == 1)
                dataList.add(new MoonPhase(dt, this.getString(R.string.increasing_quarter), R.drawable.increasing_7, dt.toString(this.simpleTimeFormat) + " " + dt.getZone().getShortName(dt.getMillis(), Locale.getDefault())));
            else if (phaseType == 2)
                dataList.add(new MoonPhase(dt, this.getString(R.string.fullmoon), 0, dt.toString(this.simpleTimeFormat) + " " + dt.getZone().getShortName(dt.getMillis(), Locale.getDefault())));
            else if (phaseType == 3)
                dataList.add(new MoonPhase(dt, this.getString(R.string.decreasing_quarter), R.drawable.decreasing_7, dt.toString(this.simpleTimeFormat) + " " + dt.getZone().getShortName(dt.getMillis(), Locale.getDefault())));

        }

        // Sorting by time is needed because the data comes grouped by phase type, and the month
        // grouping below relies on ascending dates.
        dataList.sort(Comparator.comparing(MoonPhase::getDateTime));

        this.items = new ArrayList<>();
        // Starts at 0, which matches no month, so the first phase always gets a headline. Example:
        // phases on 6 Jan, 21 Jan and 5 Feb give January, two entries, February, one entry.
        int month = 0;
        for (MoonPhase p : dataList) {
            if (month != p.getDateTime().getMonthOfYear()) {
                month = p.getDateTime().getMonthOfYear();
                this.items.add(new DefaultItem(p.getDateTime().toGregorianCalendar().getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault())));
            }
            this.items.add(p);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A plain container lets populateViewForOrientation re-inflate into the same root on
        // configuration changes.
        FrameLayout v = new FrameLayout(context);
        this.populateViewForOrientation(inflater, v);
        return v;
    }

    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
        // Clears the earlier inflation, otherwise a second layout would be stacked into the
        // container.
        viewGroup.removeAllViewsInLayout();
        // With a parent given, inflate attaches the layout and returns the container itself, so
        // the lookups below search the new layout.
        View view = inflater.inflate(R.layout.simple_view_with_picker, viewGroup);

        view.findViewById(R.id.goToToday).setOnClickListener(this);
        view.findViewById(R.id.goToYesterday).setOnClickListener(this);
        view.findViewById(R.id.goToTomorrow).setOnClickListener(this);
        view.findViewById(R.id.showDatePicker).setOnClickListener(this);
        
        if (VERSION == TYPE.LITE)
        	view.findViewById(R.id.showDatePicker).setVisibility(View.GONE);

        this.dateView = view.findViewById(R.id.date_view);
        this.dateView.setText(this.cal.toString("yyyy"));

        // A new adapter is built on every inflation from the current items, so the list survives
        // configuration changes.
        this.adapter = new AdapterMoonphaseItem(this.items);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The open picker belongs to the old layout, so it is dismissed before the views are
        // rebuilt.
        if (this.dialog != null)
            this.dialog.dismiss();

        // The app language is reapplied to the resources before re-inflating, so the rebuilt views
        // use the chosen language.
        Configuration config = new LanguageHelper().setLanguage(this.context);
        this.getResources().updateConfiguration(config, null);

        LayoutInflater inflater = LayoutInflater.from(this.context);
        ViewGroup viewGroup = (ViewGroup) this.requireView();

        this.populateViewForOrientation(inflater, viewGroup);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.goToToday) {
            this.doUpdate(DateTime.now());
        } else if (id == R.id.goToTomorrow) {
            // The step is allowed only if the same date one year later is strictly before maxDate;
            // otherwise a toast names the limit.
            if (new DateTime(this.cal).plusYears(1).isBefore(maxDate))
                this.switchYear(1);
            else
                Toast.makeText(getContext(), (VERSION == TYPE.LITE) ? R.string.error_lite_period : R.string.error_message, Toast.LENGTH_SHORT).show();
        } else if (id == R.id.goToYesterday) {
            // Mirrors the forward check, so the step back needs the date one year earlier to lie
            // strictly after minDate.
            if (new DateTime(this.cal).minusYears(1).isAfter(this.minDate))
                this.switchYear(-1);
            else
                Toast.makeText(getContext(), (VERSION == TYPE.LITE) ? R.string.error_lite_period : R.string.error_message, Toast.LENGTH_SHORT).show();
        } else if (id == R.id.showDatePicker) {

            // The dialog theme follows the app's dark setting, and the background below is a
            // resource for the dark and light themes but a colour value for all others.
            this.dialog = new Dialog(this.context, (DARK_THEME) ? android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen : android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
            this.dialog.setContentView(R.layout.dialog_date_picker);

            TextView tv = this.dialog.findViewById(R.id.toolbarTxt);
            tv.setText(R.string.choose_date);

            if (THEME == Themes.dark || THEME == Themes.light) {
                this.dialog.findViewById(R.id.datepicker_background).setBackgroundResource(BACKGROUND);
            } else {
                this.dialog.findViewById(R.id.datepicker_background).setBackgroundColor(BACKGROUND);
            }

            final DatePicker picker = this.dialog.findViewById(R.id.valsaniaDate);
            picker.setMaxDate(this.maxDate.getMillis());
            picker.setMinDate(this.minDate.getMillis());
            // Only the shown year is taken from cal; the picker starts on 1 January (month 0).
            picker.updateDate(this.cal.toCalendar(Locale.getDefault()).get(Calendar.YEAR), 0, 1);

            // The chosen date is applied when the dialog is closed
            this.dialog.setOnCancelListener(dialog -> {
                Calendar c = Calendar.getInstance();
                c.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                DateTime pickedDate = new DateTime(c);
                if (pickedDate.isBefore(this.maxDate) && pickedDate.isAfter(this.minDate))
                    this.doUpdate(pickedDate);
                else
                    Toast.makeText(getContext(), (VERSION == TYPE.LITE) ? R.string.error_lite_period : R.string.error_message, Toast.LENGTH_SHORT).show();

                dialog.dismiss();
            });

            this.dialog.show();
        }
    }

    /**
     * Method used to switch between years.
     *
     * @param step the amount of years to switch.
     */
    protected void switchYear(int step) {
        // Only the year of the result matters to setItems, and a fixed day of 10 January at noon
        // is used. Example: cal 15 July 2023 and step 1 give 10 January 2024, 12:00.
        this.doUpdate(new DateTime(this.cal.getYear(), 1, 10, 12, 0, 0, 0).plusYears(step));
    }

    /**
     * Method updates the view with the correct moon phase information.
     *
     * @param date the date to show the moon phases for.
     */
    public void doUpdate(DateTime date) {
        // Requires onCreateView to have run, because dateView and adapter are used here.
        this.cal = new DateTime(date);
        this.dateView.setText(this.cal.toString("yyyy"));
        this.setItems();
        // The adapter gets the new list from setItems and is told to redraw, since setItems does
        // not notify it.
        this.adapter.setItems(this.items);
        this.adapter.notifyDataSetChanged();
    }

    /**
     * This method starts the creation of a PDF file containing a moonphase table.
     */
    public void startPDFProgess() {
        // The export gets the same items the list shows, month headlines included.
        new PDFProgress(PDF.MOONPHASES, this.context, this.items).execute();
    }
}
