/*
 * Shows the dashboard as a RecyclerView of widget elements. Each row's view type is its element's
 * ordinal, and onCreateViewHolder builds and fills the whole widget from that type. Data comes in
 * through setmItems (the element list) and setValues (the Day and a date format), and both are
 * needed before the list first lays out. Touching a row starts a drag through the
 * OnStartDragListener, and the ItemTouchHelperAdapter callbacks reorder or remove entries in
 * mItems, which getItems hands back live. editMode switches only the row background between an
 * edit border and rounded corners.
 */
package de.valsania.android.dashboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import de.valsania.android.R;
import de.valsania.android.activities.ActivityMain;
import de.valsania.android.biorhythm.BioRhythm;
import de.valsania.android.calculations.Functions;
import de.valsania.android.objects.Day;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class DashboardAdapter extends RecyclerView.Adapter<DashboardAdapter.ItemViewHolder> implements ItemTouchHelperAdapter {

    /**
     * Read when holders are created and bound. setEditMode only stores it, so rows change only
     * once they are bound again.
     */
    private boolean editMode = false;
    /**
     * Null until setmItems is called, and getItemCount and getItemViewType dereference it.
     */
    private ArrayList<DashboardElements.ELEMENT> mItems;
    private final OnStartDragListener mDragStartListener;
    private final SharedPreferences sharedPrefs;
    /**
     * Set by setValues. The sun, moon and sign cases of onCreateViewHolder read it, so it must be
     * set before those rows are created.
     */
    private Day day;
    private String simpleDateTimeFormat;

    public DashboardAdapter(Context context, OnStartDragListener dragStartListener) {
        mDragStartListener = dragStartListener;
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setmItems(ArrayList<DashboardElements.ELEMENT> mItems) {
        // Copies the list, so later drags and dismissals change only this copy.
        this.mItems = new ArrayList<>(mItems);
    }

    public ArrayList<DashboardElements.ELEMENT> getItems() {
        // Returns the internal list itself, in its current dragged and dismissed order.
        return mItems;
    }

    public DashboardElements.ELEMENT getItem(int index) {
        return mItems.get(index);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This is the default row view. Cases that only break keep it, including the three daily
        // views whose resID is 0.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_edit_dashboard, parent, false);
        // viewType is an ordinal from getItemViewType. Every id in DashboardElements equals its
        // ordinal, so values()[viewType] gives back the same constant.
        switch (DashboardElements.ELEMENT.values()[viewType]) {
            case DailyViewBig:
                break;
            case DailyViewMedium:
                break;
            case DailyViewSmall:
                break;
            case BiorhythmLinesMonth:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(DashboardElements.ELEMENT.BiorhythmLinesMonth.getResID(), parent, false);
                final BioRhythm bioRhythm = itemView.findViewById(R.id.curvesBiorhythm);
                // The long stored under "bioBirth" (0 when absent) and the current Calendar feed
                // the curves.
                bioRhythm.setBioRhythmValues(parent.getContext(), sharedPrefs.getLong("bioBirth", 0L), Calendar.getInstance(), ActivityMain.BACKGROUND, true);
                // The curve view receives these six text fields to fill. A missing id in the
                // element layout would hand it null.
                bioRhythm.setTextFields((TextView) itemView.findViewById(R.id.txtEmotional), (TextView) itemView.findViewById(R.id.txtIntellectual), (TextView) itemView.findViewById(R.id.txtPhysical), (TextView) itemView.findViewById(R.id.lastBiodate), (TextView) itemView.findViewById(R.id.todayBiodate), (TextView) itemView.findViewById(R.id.nextBiodate));
                break;
            case BiorhythmCircles:
                break;
            case BiorhythmBars:
                break;
            case BiorhythmValues:
                break;
            case BiorhythmLinesWeek:
                break;
            case SunRiseSet:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(DashboardElements.ELEMENT.SunRiseSet.getResID(), parent, false);
                TextView sunRiseSetText = itemView.findViewById(R.id.sunRiseSet);
                sunRiseSetText.setText(day.getStrSunRiseSet());
                break;
            case MoonRiseSet:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(DashboardElements.ELEMENT.MoonRiseSet.getResID(), parent, false);
                TextView moonRiseSetText = itemView.findViewById(R.id.moonRiseSet);
                moonRiseSetText.setText(day.getStrMoonRiseSet());
                break;
            case MoonPhaseNow:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(DashboardElements.ELEMENT.MoonPhaseNow.getResID(), parent, false);
                ImageView moonNowImg = itemView.findViewById(R.id.moonNowImg);
                moonNowImg.setImageResource(day.getMoonImages()[2]);
                TextView moonNowText = itemView.findViewById(R.id.txtPhaseNow);
                moonNowText.setText(day.getStrPhaseCurrent());
                break;
            case MoonPhaseNext:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(DashboardElements.ELEMENT.MoonPhaseNext.getResID(), parent, false);
                TextView datePhaseNext = itemView.findViewById(R.id.datePhaseNext);
                datePhaseNext.setText(day.getDatePhaseNextStr());
                break;
            case SignNowImg:
                break;
            case SignNowText:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(DashboardElements.ELEMENT.SignNowText.getResID(), parent, false);
                ImageView signNowImg = itemView.findViewById(R.id.signNowImg);
                signNowImg.setImageResource(day.getImgSignNow());
                TextView signNowSince = itemView.findViewById(R.id.signNowSince);
                signNowSince.setText(day.getDtSignNow().toString(simpleDateTimeFormat));
                TextView signNow = itemView.findViewById(R.id.signNow);
                signNow.setText(day.getStrSignNow());
                break;
            case SignNextImg:
                break;
            case SignNextText:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(DashboardElements.ELEMENT.SignNextText.getResID(), parent, false);
                // There are two lookups. The string resource named icon_ plus the next sign's name
                // holds the name of a mipmap, which the next line resolves to its id.
                // getIdentifier returns 0 for an unknown name, and getString(0) then throws.
                String signNextIconStrID = parent.getContext().getResources().getString(parent.getContext().getResources().getIdentifier("icon_" + Functions.getNextSign(day.geteSignNow()).toString(), "string", parent.getContext().getPackageName()));
                int signNextIconID = parent.getContext().getResources().getIdentifier(signNextIconStrID, "mipmap", parent.getContext().getPackageName());
                ImageView signNextImg = itemView.findViewById(R.id.signNextImg);
                signNextImg.setImageResource(signNextIconID);
                TextView signNextOn = itemView.findViewById(R.id.signNextOn);
                signNextOn.setText(day.getDtSignNext().toString(simpleDateTimeFormat));
                TextView signNext = itemView.findViewById(R.id.signNext);
                signNext.setText(day.getStrSignNext());
                break;
            case VoidOfCourse:
                break;
        }
        // onBindViewHolder sets the background again, so existing holders follow setEditMode.
        if (editMode) {
            itemView.setBackgroundResource(R.drawable.edit_border);
        } else {
            itemView.setBackgroundResource(R.drawable.rounded_corners_background);
        }
        return new ItemViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        // Each element gets its own view type, so holders are recycled only between rows of the
        // same element.
        return mItems.get(position).ordinal();
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        holder.itemView.setBackgroundResource(editMode ? R.drawable.edit_border : R.drawable.rounded_corners_background);
        // viewHandler is the whole row, so a press anywhere starts a drag. Returning false lets
        // the touch still reach the row's other handlers.
        holder.viewHandler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    mDragStartListener.onStartDrag(holder);
                }
                return false;
            }
        });
    }

    @Override
    public void onItemDismiss(int position) {
        // Removes the entry from this adapter's copy only. The caller sees the change through
        // getItems.
        mItems.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Swaps the two positions, so a one-step move from 2 to 3 exchanges items 2 and 3.
        // Returning true reports the move as accepted.
        Collections.swap(mItems, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void setValues(Day day, String simpleDateTimeFormat) {
        // Only stores the values. Holders already created keep what they were built with, because
        // the widgets are filled in onCreateViewHolder, not on bind.
        this.day = day;
        this.simpleDateTimeFormat = simpleDateTimeFormat;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

        /**
         * The row's whole item view, used as the drag handle.
         */
        public final View viewHandler;

        public ItemViewHolder(View itemView) {
            super(itemView);
            viewHandler = itemView;
        }

        /**
         * Left empty, so a row looks the same while it is dragged.
         */
        @Override
        public void onItemSelected() {
        }

        @Override
        public void onItemClear() {
        }
    }
}
