/*
 * Builds a rearrangeable dashboard grid for the current moment. onCreate computes the Day for now
 * and a combined date and time pattern from the default shared preferences.
 * populateViewForOrientation inflates the layout into a FrameLayout and creates a new adapter
 * filled with the default elements. It lays them out on a spanned grid whose column count depends
 * on screen shape, and attaches an ItemTouchHelper. The edit button toggles drag mode through the
 * shared adapter, callback and layout manager, which the click handlers use only after a populate
 * pass. The add button opens a dialog listing the biorhythm and moon elements.
 */
package de.valsania.android.dashboard;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.valsania.android.Constants;
import de.valsania.android.R;
import de.valsania.android.activities.Start;
import de.valsania.android.calculations.Functions;
import de.valsania.android.objects.Day;
import de.valsania.android.objects.Moon;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class FragmentDashboard extends Fragment implements View.OnClickListener, OnStartDragListener {

    /**
     * Root of the most recent inflation; each populate pass replaces it along with gridLayout,
     * adapter, layoutManager, callback and mItemTouchHelper.
     */
    private View view;
    private RecyclerView gridLayout;
    private DashboardAdapter adapter;
    private SpannedGridLayoutManager layoutManager;
    private Day day;
    private ItemTouchHelper mItemTouchHelper;
    private TouchHelperCallback callback;
    /**
     * Flipped by the edit button and reset to false after a configuration rebuild, which also puts
     * the adapter back in normal mode.
     */
    private boolean isEditMode = false;
    /**
     * Column counts for wide and tall screens; populate truncates the chosen one to int.
     */
    private static float LAND_COLS = 8f;
    private static float PORT_COLS = 4f;
    private SharedPreferences sharedPrefs;
    private String simpleDateTimeFormat;
    private ArrayList<DashboardElements.ELEMENT> moonElements;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // day, sharedPrefs and the format are set only when a context exists; populate reads day
        // and simpleDateTimeFormat.
        if(getContext() != null) {
            Moon moon = new Moon(getContext());
            day = moon.getDayForOneDate(DateTime.now());
            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            // With both defaults the pattern becomes "dd.MM.yyyy, HH:mm", which the adapter
            // receives through setValues.
            simpleDateTimeFormat = sharedPrefs.getString("date_format", "dd.MM.yyyy") + ", " + sharedPrefs.getString("time_format", "HH:mm");
        } else
            startActivity(new Intent(getActivity(), Start.class));
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        FrameLayout parent = new FrameLayout(getActivity());
        // The FrameLayout root lets onConfigurationChanged cast getView() to a ViewGroup and
        // refill it in place.
        populateViewForOrientation(inflater, parent);
        return parent;
    }

    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup parent) {
        // Clears the previous inflation so a rebuild does not stack a second dashboard inside the
        // same parent.
        parent.removeAllViewsInLayout();
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // For example, 1080x1920 pixels gives 4 columns, while 1920x1080 gives 8.
        float cols = displayMetrics.widthPixels > displayMetrics.heightPixels ? LAND_COLS : PORT_COLS;
        adapter = new DashboardAdapter(getActivity(), this);
        // Items are set before the layout manager exists, because its span lookup reads
        // adapter.getItem by position.
        adapter.setmItems(getDefaultDashboardElements());
        adapter.setValues(day, simpleDateTimeFormat);
        view = inflater.inflate(R.layout.fragment_dashboard, parent);
        // The background follows the element of the sign returned by day.geteSignNow().
        Functions.setBackgroundResource(view.findViewById(R.id.dashboard), getContext().getTheme(), day.geteSignNow().getSignElement());
        layoutManager = new SpannedGridLayoutManager(
                new SpannedGridLayoutManager.GridSpanLookup() {
                    @Override
                    public SpannedGridLayoutManager.SpanInfo getSpanInfo(int position) {
                        // Each element's hSize and vSize become its span, so a 2x1 element takes
                        // two columns and one row.
                        return new SpannedGridLayoutManager.SpanInfo(adapter.getItem(position).gethSize(), adapter.getItem(position).getvSize());
                    }
                },
                (int) cols, 1f);

        gridLayout = view.findViewById(R.id.dashboard_elements);
        gridLayout.setHasFixedSize(true);
        gridLayout.setAdapter(adapter);
        gridLayout.setLayoutManager(layoutManager);
        // The callback wraps the adapter so drag moves reach its onItemMove; edit mode switches
        // movement on and off through the callback.
        callback = new TouchHelperCallback(adapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(gridLayout);
        view.findViewById(R.id.edit_dashboard).setOnClickListener(this);
        view.findViewById(R.id.add_dashboard_element).setOnClickListener(this);
    }

    private ArrayList<DashboardElements.ELEMENT> getDefaultDashboardElements() {
        ArrayList<DashboardElements.ELEMENT> elements = new ArrayList<>();
        // Keeps only the enum constants marked default that have a positive resource id, in enum
        // declaration order.
        for (int i = 0; i< DashboardElements.ELEMENT.values().length;i++)
            if(DashboardElements.ELEMENT.values()[i].isDefault() && DashboardElements.ELEMENT.values()[i].getResID() > 0)
                elements.add(DashboardElements.ELEMENT.values()[i]);
        return elements;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilding creates a new adapter filled with the default elements, so any order changed
        // by dragging is replaced, and the rebuilt views are in normal mode.
        populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup) getView());
        isEditMode = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_dashboard:
                // The toggle happens first, so the branch below sees the new state.
                isEditMode = !isEditMode;
                // v is the edit button itself, because a View's findViewById returns the view when
                // its own id matches.
                FloatingActionButton btn = v.findViewById(R.id.edit_dashboard);
                if(isEditMode){
                    btn.setImageResource(R.drawable.ic_check);
                    goToEditMode();
                } else {
                    btn.setImageResource(R.drawable.ic_edit);
                    leaveEditMode();
                }
                break;
            case R.id.add_dashboard_element:
                // The dialog's theme follows Constants.DARK_THEME, and its background uses the
                // same sign element as the dashboard.
                final Dialog dialog = new Dialog(getContext(), Constants.DARK_THEME ? R.style.Theme_App_Dark : R.style.Theme_App_Light);
                dialog.setContentView(R.layout.dialog_dashboard_elements);
                Functions.setBackgroundResource(dialog.findViewById(R.id.dialogBackground), getContext().getTheme(), day.geteSignNow().getSignElement());
                RecyclerView bioElements = dialog.findViewById(R.id.bio_elements);
                // Biorhythm choices go in one column and moon choices in two.
                bioElements.setAdapter(new BioElementsAdapter(getBioElements()));
                bioElements.setLayoutManager(new GridLayoutManager(getContext(), 1));
                RecyclerView mlElements = dialog.findViewById(R.id.moon_elements);
                mlElements.setAdapter(new ElementsAdapter(getMoonElements()));
                mlElements.setLayoutManager(new GridLayoutManager(getContext(), 2));
                dialog.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Movement is disabled before the adapter leaves edit mode. Reattaching the same adapter and
     * layout manager, then notifyDataSetChanged, rebinds every holder so each one redraws in
     * normal mode.
     */
    private void leaveEditMode() {
        callback.disableMovement();
        adapter.setEditMode(false);
        saveItems();
        gridLayout.swapAdapter(adapter,false);
        gridLayout.setLayoutManager(layoutManager);
        adapter.notifyDataSetChanged();
    }

    /**
     * Writes each item's title and index to the debug log, for example "Title, pos: 0", in the
     * adapter's current order after any drags.
     */
    private void saveItems() {
        for (int i = 0; i< adapter.getItems().size();i++)
            Log.d("FragmentDashboard", adapter.getItems().get(i).getTitle() + ", pos: " + i);
    }

    /**
     * Mirrors leaveEditMode without the logging: it enables movement, then rebinds every holder so
     * each one shows its edit state.
     */
    private void goToEditMode() {
        callback.enableMovement();
        adapter.setEditMode(true);
        gridLayout.swapAdapter(adapter,false);
        gridLayout.setLayoutManager(layoutManager);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Fixed list of the five biorhythm elements, shown in the dialog's single-column list in this
     * order.
     */
    public ArrayList<DashboardElements.ELEMENT> getBioElements() {
        ArrayList<DashboardElements.ELEMENT> elements = new ArrayList<>();

        elements.add(DashboardElements.ELEMENT.BiorhythmBars);
        elements.add(DashboardElements.ELEMENT.BiorhythmCircles);
        elements.add(DashboardElements.ELEMENT.BiorhythmLinesMonth);
        elements.add(DashboardElements.ELEMENT.BiorhythmLinesWeek);
        elements.add(DashboardElements.ELEMENT.BiorhythmValues);

        return elements;
    }

    /**
     * Fixed list of six moon and sign elements for the dialog's two-column list.
     */
    public ArrayList<DashboardElements.ELEMENT> getMoonElements() {
        ArrayList<DashboardElements.ELEMENT> elements = new ArrayList<>();
        elements.add(DashboardElements.ELEMENT.MoonPhaseNow);
        elements.add(DashboardElements.ELEMENT.MoonPhaseNext);
        elements.add(DashboardElements.ELEMENT.MoonRiseSet);
        elements.add(DashboardElements.ELEMENT.SignNowText);
        elements.add(DashboardElements.ELEMENT.SignNextText);
        elements.add(DashboardElements.ELEMENT.VoidOfCourse);
        return elements;
    }
}
