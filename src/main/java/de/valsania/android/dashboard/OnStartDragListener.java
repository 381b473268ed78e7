package de.valsania.android.dashboard;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Implemented by FragmentDashboard, which hands the holder to its ItemTouchHelper.
 */
public interface OnStartDragListener {

    /**
     * Called when a view is requesting a start of a drag.
     *
     * @param viewHolder The holder of the view to drag.
     */
    void onStartDrag(RecyclerView.ViewHolder viewHolder);

}
