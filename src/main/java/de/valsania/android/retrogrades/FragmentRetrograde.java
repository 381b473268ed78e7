/*
 * Shows the retrograde periods of one planet in the year of cal as a list of month headlines, each
 * followed by its date row. onCreate reads the date format and the allowed date range and computes
 * the items; onCreateView wraps the inflated layout in a FrameLayout so it can be rebuilt in place
 * on a configuration change. Planet tabs, year arrows, the today button and the date picker all
 * end in doUpdate, which recomputes the items and refreshes the adapter. The selected planet is a
 * static field, so every instance shares it and it outlives the fragment within the process.
 * startPDFProgess computes all three planets for the shown year and hands them to a PDF export
 * task.
 */
package de.valsania.android.retrogrades;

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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.valsania.android.Constants;
import de.valsania.android.R;
import de.valsania.android.activities.ActivityMain;
import de.valsania.android.activities.Start;
import de.valsania.android.calculations.Enums;
import de.valsania.android.calculations.Functions;
import de.valsania.android.calculations.LanguageHelper;
import de.valsania.android.export.PDF;
import de.valsania.android.export.PDFProgress;
import de.valsania.android.objects.DefaultItem;
import de.valsania.android.objects.Moon;
import de.valsania.android.objects.Retrograde;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class FragmentRetrograde extends Fragment implements View.OnClickListener {

    /**
     * Codes 2, 3 and 4 map to mercury, venus and mars. planet - MERCURY is the matching button index.
     */
    static int planet = Constants.MERCURY;

    /**
     * cal is the shown date, of which only the year drives the computation; minDate and maxDate
     * bound every navigation step.
     */
    private DateTime cal, minDate, maxDate;
    private Context context;
    private AdapterRetrogradeItem adapter;
    private String simpleDateFormat;

    private ArrayList<DefaultItem> items;
    private TextView dateView;
    private Dialog dialog;

    private LinearLayout[] buttons;
    private int[] tvIDs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        if (context == null) {
            //Something went wrong, restart app
            startActivity(new Intent(getActivity(), Start.class));
        } else {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            simpleDateFormat = sp.getString(Enums.PREF_KEYS.DateFormat.getKey(), (String) Enums.PREF_KEYS.DateFormat.getDefaultValue());

            // cal is only initialised here when it does not already hold a value.
            if (cal == null) {
                cal = DateTime.now();
            }

            // The Lite build gets the narrower range, any other build the Pro range.
            minDate = Constants.VERSION == Constants.TYPE.LITE ? Constants.minDate : Constants.minDatePro;
            maxDate = Constants.VERSION == Constants.TYPE.LITE ? Constants.maxDate : Constants.maxDatePro;

            // Items must exist before onCreateView, which hands them to a new adapter.
            setItems();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The empty FrameLayout stays the fragment's root view, so populateViewForOrientation can
        // clear and re-inflate its content later.
        ViewGroup layout = new FrameLayout(context);
        populateViewForOrientation(inflater, layout);
        return layout;
    }

    private void setItems() {
        Moon moon = new Moon(context);
        // Both bounds are midnight of 1 January in the default zone, converted to UTC; the end is
        // the following 1 January, so the window spans exactly the shown year.
        DateTime dt_start = new DateTime(cal.getYear(), 1, 1, 0, 0, 0).toDateTime(DateTimeZone.UTC);
        DateTime dt_end = new DateTime(cal.getYear() + 1, 1, 1, 0, 0, 0).toDateTime(DateTimeZone.UTC);
        double[] arr = moon.getRetrogradeForOneYear(Functions.getJDFromUT(dt_start), Functions.getJDFromUT(dt_end), planet);
        items = decodeItems(arr, getPlanetResID(planet));
    }

    /**
     * arr is read as up to five start/end Julian date pairs, indices 0 to 9, and a start of -1
     * ends the list early. Each pair yields a headline with the start month name, or both names
     * when the months differ, such as "March/April" in an English locale, followed by a Retrograde
     * row formatted with the user's date format.
     */
    private ArrayList<DefaultItem> decodeItems(double[] arr, int planetResId) {
        ArrayList<DefaultItem> items = new ArrayList<>();

        for (int i = 0; i < 10; i += 2) {

            if (arr[i] == -1) {
                break;
            }

            DateTime dt_start = Functions.calcDateFromJulianDateUT(arr[i]);
            DateTime dt_end = Functions.calcDateFromJulianDateUT(arr[i + 1]);

            String monthString = dt_start.toGregorianCalendar().getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
            if (dt_start.getMonthOfYear() != dt_end.getMonthOfYear()) {
                monthString += ("/" + dt_end.toGregorianCalendar().getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()));
            }

            items.add(new DefaultItem(monthString));
            items.add(new Retrograde(planetResId, dt_start.toString(simpleDateFormat), dt_end.toString(simpleDateFormat), dt_start, dt_end));
        }
        return items;
    }

    private void populateViewForOrientation(LayoutInflater inflater, @NonNull ViewGroup viewGroup) {
        // Clears any earlier content so a rebuild does not stack a second layout.
        viewGroup.removeAllViewsInLayout();
        // Inflating with a root attaches the layout to viewGroup and returns viewGroup itself, so
        // the lookups below search the new content.
        View subView = inflater.inflate(R.layout.fragment_retrograde, viewGroup);
        subView.findViewById(R.id.goToToday).setOnClickListener(this);
        subView.findViewById(R.id.goToYesterday).setOnClickListener(this);
        subView.findViewById(R.id.goToTomorrow).setOnClickListener(this);

        subView.findViewById(R.id.btn_mercury).setOnClickListener(this);
        subView.findViewById(R.id.btn_venus).setOnClickListener(this);
        subView.findViewById(R.id.btn_mars).setOnClickListener(this);

        // The order must match tvIDs and the planet - MERCURY index.
        buttons = new LinearLayout[]{subView.findViewById(R.id.btn_mercury), subView.findViewById(R.id.btn_venus), subView.findViewById(R.id.btn_mars)};

        tvIDs = new int[]{R.id.txt_mercury, R.id.txt_venus, R.id.txt_mars};

        subView.findViewById(R.id.goToYesterday).setOnClickListener(this);
        subView.findViewById(R.id.goToTomorrow).setOnClickListener(this);
        subView.findViewById(R.id.showDatePicker).setOnClickListener(this);

        // Lite hides the date picker and the planet tab bar, leaving only the year arrows and the
        // today button.
        if (Constants.VERSION == Constants.TYPE.LITE) {
            subView.findViewById(R.id.showDatePicker).setVisibility(View.GONE);
            subView.findViewById(R.id.tabbarPlanets).setVisibility(View.GONE);
        }

        dateView = subView.findViewById(R.id.date_view);
        dateView.setText(cal.toString("yyyy"));

        // A new adapter is created on every rebuild over the current items list.
        adapter = new AdapterRetrogradeItem(items);
        RecyclerView recyclerView = subView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        // With the codes from the field comment, VENUS (3) minus MERCURY (2) gives tab index 1.
        setButtonActivated(planet - Constants.MERCURY);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Runs before onCreate, so context is set early; onCreate then overwrites it with
        // getActivity().
        this.context = context;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any open date picker is closed before the view is rebuilt.
        if (dialog != null) {
            dialog.dismiss();
        }
        // The app language is applied to the resources again before re-inflating, so the new views
        // use its strings.
        Configuration conf = new LanguageHelper().setLanguage(context);
        getResources().updateConfiguration(conf, null);

        // requireView returns the FrameLayout built in onCreateView.
        populateViewForOrientation(LayoutInflater.from(context), (ViewGroup) requireView());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_mercury:
                // planet is changed before doUpdate so setItems computes the new planet; cal is
                // passed unchanged, so the year stays the same.
                planet = Constants.MERCURY;
                doUpdate(cal);
                setButtonActivated(0);
                break;
            case R.id.btn_venus:
                planet = Constants.VENUS;
                doUpdate(cal);
                setButtonActivated(1);
                break;
            case R.id.btn_mars:
                planet = Constants.MARS;
                doUpdate(cal);
                setButtonActivated(2);
                break;
            case R.id.goToToday:
                // Jumps to the current year and keeps the selected planet.
                doUpdate(DateTime.now());
                break;
            case R.id.goToTomorrow:
                // The next year is allowed only if cal plus one year is strictly before maxDate;
                // otherwise a toast shows the Lite or general message.
                if (new DateTime(cal).plusYears(1).isBefore(maxDate)) {
                    switchYear(1);
                } else {
                    Toast.makeText(getContext(), Constants.VERSION == Constants.TYPE.LITE ? R.string.error_lite_period : R.string.error_message, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.goToYesterday:
                // The previous year is allowed only if cal minus one year is strictly after
                // minDate.
                if (new DateTime(cal).minusYears(1).isAfter(minDate)) {
                    switchYear(-1);
                } else {
                    Toast.makeText(getContext(), Constants.VERSION == Constants.TYPE.LITE ? R.string.error_lite_period : R.string.error_message, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.showDatePicker:
                dialog = new Dialog(context, Constants.DARK_THEME ? android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen : android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
                dialog.setContentView(R.layout.dialog_date_picker);
                ((TextView) dialog.findViewById(R.id.toolbarTxt)).setText(R.string.choose_date);

                // For custom themes ActivityMain.BACKGROUND is used as a color value, for dark and
                // light as a drawable resource.
                if (Constants.THEME != Enums.Themes.dark && Constants.THEME != Enums.Themes.light) {
                    dialog.findViewById(R.id.datepicker_background).setBackgroundColor(ActivityMain.BACKGROUND);
                } else {
                    dialog.findViewById(R.id.datepicker_background).setBackgroundResource(ActivityMain.BACKGROUND);
                }

                final DatePicker datePicker = dialog.findViewById(R.id.valsaniaDate);
                datePicker.setMaxDate(maxDate.getMillis());
                datePicker.setMinDate(minDate.getMillis());

                // The picker opens on 1 February of the shown year; only the year matters for the
                // list.
                datePicker.updateDate(cal.toCalendar(Locale.getDefault()).get(Calendar.YEAR), Calendar.FEBRUARY, 1);

                // The choice is read only in this cancel listener, so it is applied when the
                // dialog is cancelled, and only if it lies strictly between minDate and maxDate.
                dialog.setOnCancelListener(dialogInterface -> {
                    Calendar chosen = Calendar.getInstance();
                    chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                    DateTime nCal = new DateTime(chosen);
                    if (nCal.isBefore(maxDate) && nCal.isAfter(minDate)) {
                        doUpdate(nCal);
                    } else {
                        Toast.makeText(getContext(), Constants.VERSION == Constants.TYPE.LITE ? R.string.error_lite_period : R.string.error_message, Toast.LENGTH_SHORT).show();
                    }
                    dialogInterface.dismiss();
                });
                dialog.show();
                break;
        }
    }

    protected void switchYear(int dir) {
        // Moves to noon on 10 January of the adjacent year; setItems and the label use only the
        // year.
        doUpdate(new DateTime(cal.getYear(), 1, 10, 12, 0, 0, 0).plusYears(dir));
    }

    public void doUpdate(DateTime date) {
        // Needs the view to exist, since dateView and adapter are set in
        // populateViewForOrientation; the items are recomputed and the whole list redrawn.
        cal = new DateTime(date);
        dateView.setText(cal.toString("yyyy"));
        setItems();
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Resets all tabs to no background and the inactive text color, then marks tab curIndex, which
     * must be 0 to 2, with border_bottom and the active color.
     */
    private void setButtonActivated(int curIndex) {
        int resIDSelected = R.drawable.border_bottom;
        int resID = 0;
        int padding = 0;
        int j = 0;
        for (LinearLayout subView : buttons) {
            padding = subView.getPaddingBottom();
            ((TextView) subView.findViewById(tvIDs[j++]))
                    .setTextColor(ContextCompat.getColor(context, Constants.DARK_THEME ? R.color.primary_text : R.color.tab_active_light));
            // Resource 0 removes the background; padding is reapplied because changing the
            // background can reset it, reusing the last bottom padding for top and bottom and
            // zeroing the sides.
            subView.setBackgroundResource(resID);
            subView.setPadding(0, padding, 0, padding);
        }
        buttons[curIndex].setBackgroundResource(resIDSelected);
        buttons[curIndex].setPadding(0, padding, 0, padding);
        ((TextView) buttons[curIndex].findViewById(tvIDs[curIndex]))
                .setTextColor(ContextCompat.getColor(context, Constants.DARK_THEME ? R.color.tab_active : R.color.tab_active_light));

    }

    /**
     * Uses the same year window as setItems but computes all three planets, whichever one is
     * selected, and passes the lists in mercury, venus, mars order.
     */
    public void startPDFProgess() {
        Moon moon = new Moon(context);

        DateTime dt_start = new DateTime(cal.getYear(), 1, 1, 0, 0, 0).toDateTime(DateTimeZone.UTC);
        DateTime dt_end = new DateTime(cal.getYear() + 1, 1, 1, 0, 0, 0).toDateTime(DateTimeZone.UTC);

        double[] arr = moon.getRetrogradeForOneYear(Functions.getJDFromUT(dt_start), Functions.getJDFromUT(dt_end), Constants.MERCURY);
        ArrayList<DefaultItem> retro_mercury = decodeItems(arr, getPlanetResID(Constants.MERCURY));

        arr = moon.getRetrogradeForOneYear(Functions.getJDFromUT(dt_start), Functions.getJDFromUT(dt_end), Constants.VENUS);
        ArrayList<DefaultItem> retro_venus = decodeItems(arr, getPlanetResID(Constants.VENUS));

        arr = moon.getRetrogradeForOneYear(Functions.getJDFromUT(dt_start), Functions.getJDFromUT(dt_end), Constants.MARS);
        ArrayList<DefaultItem> retro_mars = decodeItems(arr, getPlanetResID(Constants.MARS));

        new PDFProgress(PDF.RETROGRADES, context, retro_mercury, retro_venus, retro_mars).execute();
    }

    private int getPlanetResID(int planet) {
        switch (planet) {
            // Unknown planet codes fall through to the mercury string.
            default:
            case Constants.MERCURY:
                return R.string.retrograde_mercury;
            case Constants.VENUS:
                return R.string.retrograde_venus;
            case Constants.MARS:
                return R.string.retrograde_mars;
        }
    }
}
