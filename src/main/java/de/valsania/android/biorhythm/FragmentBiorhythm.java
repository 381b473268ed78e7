/*
 * Fragment that shows the stored biorhythms for a chosen date in two lists: favorites with detail
 * rows, and all entries with simple rows. Two tab buttons switch between the lists. Day buttons
 * and a date picker change the shown date, and every change goes through doUpdate. doUpdate stores
 * the date in todayCalendar, recomputes the moon-based background and the next midnight, and
 * pushes the time into both adapters. A Handler runnable, created in populateViewForOrientation,
 * repeats that update at each midnight while the fragment follows today. Lifecycle callbacks
 * remove it on pause, detach and destroy, and onResume starts it again.
 */
package de.valsania.android.biorhythm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import de.valsania.android.Constants;
import de.valsania.android.R;
import de.valsania.android.activities.ActivityMain;
import de.valsania.android.activities.Start;
import de.valsania.android.calculations.Enums;
import de.valsania.android.calculations.Functions;
import de.valsania.android.calculations.LanguageHelper;
import de.valsania.android.objects.Moon;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.joda.time.DateTime;

public class FragmentBiorhythm extends Fragment implements View.OnClickListener{
    /**
     * Built from the "date_format" preference, with dd.MM.yyyy as the default. It formats the date
     * label and is passed to both adapters.
     */
    private SimpleDateFormat 		simpleDateFormat;
    private Moon                   moon;
    private Dialog                  dialog;
    private ViewSwitcher viewSwitcher;

    /**
     * Holds the shown date, which need not be today. doUpdate rewrites it.
     */
    private Calendar 			todayCalendar = Calendar.getInstance();
    /**
     * Computed by Moon for the shown date. In the dark and light themes it is used as a drawable
     * resource id, otherwise as a color.
     */
    private int 				background;
    private TextView 			textView;
    /**
     * Index of the active tab: 0 is favorites and 1 is all. It indexes both buttons and tvIDs.
     */
    private int 				page = 0;
    private LinearLayout[]         buttons;
    private int[]                  tvIDs;
    private View                   view;

    private Context 				context;
    private AdapterBiorhythms           allAdapter;
    private AdapterBiorhythms           favAdapter;
    private Handler 		            handler;
    private Runnable 		            runnable;
    /**
     * Midnight at the start of the day after the shown date. setTimer sets it.
     */
    private DateTime 			        nextRunCal;
    /**
     * Set to true only by the today button, through setCompareTime. Only then does a view rebuild
     * schedule the midnight refresh.
     */
    private boolean                 compareTime;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // Without an activity the fragment hands over to Start. simpleDateFormat and dialog then
        // stay null.
        if (context == null) startActivity(new Intent(getActivity(), Start.class));
        else {
            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            String mDateFormat = mPrefs.getString("date_format", "dd.MM.yyyy");
            simpleDateFormat = new SimpleDateFormat(mDateFormat);
            // Created here so that onDestroy and onConfigurationChanged have a dialog to dismiss.
            // Opening the date picker replaces it.
            dialog = new Dialog(getActivity(), Constants.DARK_THEME ? R.style.Theme_App_Dark : R.style.Theme_App_Light);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (handler != null) {
            // A null token removes every pending message and callback on this Handler, including
            // the midnight refresh.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (dialog != null) dialog.dismiss();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (handler != null) {
            // Stops the midnight refresh while the fragment is paused. onResume runs the runnable
            // again, which reschedules it.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * runnable is null until onCreateView has run. Running it jumps the view to the current moment
     * and schedules the next midnight, so resuming always shows today, even if another day was
     * picked. The lists are filled again, as the biorhythms may have been edited meanwhile.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (runnable != null) {
            setLists();
            runnable.run();
        }
    }

    @Override
    public View onCreateView(	LayoutInflater inflater,
                              ViewGroup container,
                              Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_biorhythm, container, false);
        // view must be assigned first, because the population method looks up every child through
        // it.
        populateViewForOrientation();
        return view;
    }

    /**
     * The buy button opens the app's store page through a market: URI. The neutral button only
     * closes the alert.
     */
    protected void showBuyDialog() {
        AlertDialog.Builder alert;
            alert = new AlertDialog.Builder(getActivity());
            alert.setTitle(getString(R.string.titleGetFull));
            alert.setMessage(getString(R.string.functionDisabledBuyApp));
            alert.setPositiveButton(R.string.button_buy,
                    (dialog, whichButton) -> {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=de.valsania.android"));
                        startActivity(intent);
                    });
            alert.setNeutralButton(R.string.button_close, null);
            alert.create().show();
    }

    /**
     * Rebuilds the view state from the fields. It runs after inflation and again on every
     * configuration change, and creates a new Handler and runnable each time.
     */
    private void populateViewForOrientation() {
        moon = new Moon(context);
        background = moon.getBackroundImg(new DateTime(todayCalendar));
        if (Constants.THEME == Enums.Themes.dark || Constants.THEME == Enums.Themes.light)
            view.findViewById(R.id.elementBackground).setBackgroundResource(ActivityMain.BACKGROUND);
        else view.findViewById(R.id.elementBackground).setBackgroundColor(ActivityMain.BACKGROUND);

        // background is computed above, before the new adapters receive it.
        setLists();
        viewSwitcher = view.findViewById(R.id.viewSwitcher);
        if (Constants.THEME == Enums.Themes.dark || Constants.THEME == Enums.Themes.light)
            viewSwitcher.setBackgroundResource(background);
        else viewSwitcher.setBackgroundColor(background);

        buttons = new LinearLayout[]{view.findViewById(R.id.btn_favorites),
                view.findViewById(R.id.btn_all)};
            tvIDs = new int[]{R.id.txt_favorites,
                              R.id.txt_all};
        // Restores the highlight of the tab kept in page.
        setButtonActivated(page);

        view.findViewById(R.id.btn_favorites).setOnClickListener(this);
        view.findViewById(R.id.btn_all).setOnClickListener(this);
        view.findViewById(R.id.showDatePicker).setOnClickListener(this);
        view.findViewById(R.id.goToYesterday).setOnClickListener(this);
        view.findViewById(R.id.goToTomorrow).setOnClickListener(this);
        view.findViewById(R.id.goToToday).setOnClickListener(this);

        textView = view.findViewById(R.id.date_view);
        textView.setText(simpleDateFormat.format(todayCalendar.getTime()));

        // The no-argument Handler binds to the calling thread's Looper, which is the main thread
        // here.
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                doUpdate(DateTime.now().getMillis());
                // nextRunCal was moved by doUpdate to the midnight after now. For example, a run
                // at 22:30 posts the next one 5,400,000 ms (1.5 h) later.
                handler.postDelayed(this, nextRunCal.getMillis() - DateTime.now().getMillis());
            }

        };
        // compareTime is true only after setCompareTime(true), which has already set nextRunCal,
        // so the delay can be computed.
        if (compareTime) {
            handler.postDelayed(runnable, nextRunCal.getMillis() - DateTime.now().getMillis());
        }
    }

    /** Fills both lists with the biorhythms as stored. */
    private void setLists() {
        // The favorites adapter gets detail rows and the all adapter gets simple rows. The
        // favorites list shows every entry when none is marked favorite.
        allAdapter = new AdapterBiorhythms(context, BioPreferences.getInstance().getAllBiorhythms(getContext()), getSimpleDateFormat(), background, AdapterBiorhythms.ViewType.SIMPLE);
        favAdapter = new AdapterBiorhythms(context, BioPreferences.getInstance().getFavoriteBiorhythms(getContext()), getSimpleDateFormat(), background, AdapterBiorhythms.ViewType.DETAIL);
        ((BioListView) view.findViewById(R.id.favoriteBiorhythms)).setAdapter(favAdapter);
        ((BioListView) view.findViewById(R.id.allBiorhythms)).setAdapter(allAdapter);
    }

    @Override
    public void onConfigurationChanged(	@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Dismisses the date picker, whose layout belongs to the old configuration.
        if (dialog != null) dialog.dismiss();
        LanguageHelper languageHelper = new LanguageHelper();
        Configuration conf = languageHelper.setLanguage(context);
        // Applies the app's language setting to the resources before the rebuild, so the rebuilt
        // texts use it.
        getResources().updateConfiguration(conf, null);
        populateViewForOrientation();
    }

    /**
     * Moves {@code days} days from the shown date and keeps the current time of day. Calendar.add rolls over
     * months and years, so 31 Dec + 1 gives 1 Jan. This clears compareTime.
     */
    protected void switchDay(int days) {
        Calendar cal = Calendar.getInstance();
        cal.set(todayCalendar.get(Calendar.YEAR), todayCalendar.get(Calendar.MONTH), todayCalendar.get(Calendar.DATE));
        cal.add(Calendar.DATE, days);
        // Removes the pending midnight refresh, so a day picked by browsing is not replaced by
        // today at midnight.
        setCompareTime(false);
        doUpdate(cal.getTimeInMillis());
    }

    /**
     * Needs onCreateView and setLists to have run, since it uses view and both adapters. setDay
     * recomputes background and nextRunCal before the background is painted.
     */
    public void doUpdate(long timeInMillis) {
        todayCalendar.setTimeInMillis(timeInMillis);
        setDay(todayCalendar);
        setTimer(new DateTime(todayCalendar));
        if (Constants.THEME == Enums.Themes.dark || Constants.THEME == Enums.Themes.light)
            view.findViewById(R.id.elementBackground).setBackgroundResource(background);
        else view.findViewById(R.id.elementBackground).setBackgroundColor(background);
        textView = view.findViewById(R.id.date_view);
        textView.setText(simpleDateFormat.format(todayCalendar.getTime()));
        // Each adapter is given the new time and then redrawn.
        allAdapter.setTodayCalendar(timeInMillis);
        allAdapter.notifyDataSetChanged();
        favAdapter.setTodayCalendar(timeInMillis);
        favAdapter.notifyDataSetChanged();
    }

    /**
     * Moves one day ahead, then to 00:00:00.000 of that day, so the result is always after mCal.
     * For example, 15:20 gives the coming midnight.
     */
    private void setTimer(DateTime mCal) {
        nextRunCal = new DateTime(mCal.plusDays(1));
        nextRunCal = nextRunCal.withTime(0, 0, 0, 0);
    }

    /**
     * Resets every button to the inactive text color with no background, then gives the active one
     * a bottom border and the active color. active must be 0 or 1.
     */
    private void setButtonActivated(int active) {
        int padd = 0;
        int index = 0;
        for (LinearLayout button: buttons) {
            padd = button.getPaddingBottom();
            TextView tv = button.findViewById(tvIDs[index++]);
            tv.setTextColor(ContextCompat.getColor(context, Constants.DARK_THEME ? R.color.primary_text : R.color.tab_active_light));
            button.setBackgroundResource(0);
            // Changing a background can change a view's padding, so the bottom padding read before
            // is applied again to top and bottom.
            button.setPadding(0, padd, 0, padd);
        }

        buttons[active].setBackgroundResource(R.drawable.border_bottom);
        buttons[active].setPadding(0, padd, 0, padd);
        TextView tv = buttons[active].findViewById(tvIDs[active]);
        tv.setTextColor(ContextCompat.getColor(context, Constants.DARK_THEME ? R.color.tab_active : R.color.tab_active_light));
    }

    @Override
    public void onClick(View view) {
        if ( view.getId() == R.id.btn_favorites ) {
            // Child 0 of the switcher is the favorites list and child 1 is the full list, matching
            // the page values.
            viewSwitcher.setDisplayedChild(0);
            setButtonActivated(0);
            page = 0;
        } else if ( view.getId() == R.id.btn_all ) {
            viewSwitcher.setDisplayedChild(1);
            setButtonActivated(1);
            page = 1;
        } else if (view.getId() == R.id.goToToday) {
            // Follows today again: schedules the next midnight first, then shows now.
            setCompareTime(true);
            doUpdate(Calendar.getInstance().getTimeInMillis());
        } else if (view.getId() == R.id.goToTomorrow) {
            switchDay(1);
        } else if (view.getId() == R.id.goToYesterday) {
            switchDay(-1);
        } else if (view.getId() == R.id.showDatePicker) {
            dialog = new Dialog(requireActivity(), Constants.DARK_THEME ? android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen : android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
            dialog.setContentView(R.layout.dialog_date_picker);
            TextView toolbarTxt = dialog.findViewById(R.id.toolbarTxt);
            toolbarTxt.setText(R.string.choose_date);
            LinearLayout llLayout = dialog.findViewById(R.id.datepicker_background);
            // In the dark and light themes the picker uses the fragment's moon background as a
            // drawable. Otherwise it uses a color from Functions.
            if (Constants.THEME == Enums.Themes.dark || Constants.THEME == Enums.Themes.light)
                llLayout.setBackgroundResource(getBackground());
            else llLayout.setBackgroundColor(Functions.getBackroundColor(context));
            DatePicker mDatePicker = dialog.findViewById(R.id.valsaniaDate);
            // The picker opens at the shown date.
            mDatePicker.updateDate(todayCalendar.get(Calendar.YEAR), todayCalendar.get(Calendar.MONTH), todayCalendar.get(Calendar.DAY_OF_MONTH));
            // The picked date is applied when the dialog is cancelled, for example by Back. A
            // plain dismiss() does not call this listener. mCalendar keeps the current time of
            // day.
            dialog.setOnCancelListener(dialog -> {
                Calendar mCalendar = Calendar.getInstance();
                mCalendar.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
                todayCalendar = mCalendar;
                setCompareTime(false);
                doUpdate(mCalendar.getTimeInMillis());
                dialog.dismiss();
            });
            dialog.show();
        }

    }

    public SimpleDateFormat getSimpleDateFormat() {
        return simpleDateFormat;
    }

    public Calendar getTodayCalendar() {
        return todayCalendar;
    }
    
    /**
     * Returns a drawable resource id or a color, depending on the theme.
     */
    public int getBackground() {
        return background;
    }

    /**
     * Recomputes the background and nextRunCal for the given day without changing todayCalendar.
     */
    public void setDay(Calendar day) {
        this.background = moon.getBackroundImg(new DateTime(day));
        setTimer(new DateTime(day));
    }

    /**
     * Drops a pending midnight refresh. true then jumps to now and schedules the next one.
     */
    public void setCompareTime(boolean compare) {
        // handler is created in populateViewForOrientation, so this method cannot run before
        // onCreateView.
        handler.removeCallbacksAndMessages(null);
        if (compare) {
            setDay(DateTime.now().toGregorianCalendar());
            // The delay runs until the midnight after now. For example, at 23:00 it is 3,600,000
            // ms.
            handler.postDelayed(runnable, nextRunCal.getMillis() - DateTime.now().getMillis());
        }
        this.compareTime = compare;
    }

    @Override
    public void onAttach(	@NonNull Context context) {
        super.onAttach(context);
        // onAttach runs before onCreate, which sets context again from getActivity.
        this.context = context;
    }
}
