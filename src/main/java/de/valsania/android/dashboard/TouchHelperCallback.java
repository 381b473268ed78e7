/*
 * Lets dashboard items be reordered by long-press drag, and passes each move to an
 * ItemTouchHelperAdapter as binding-adapter positions. One flag, off until enableMovement is
 * called, gates both the long-press start and the drag directions, so disableMovement stops new
 * drags. Item view holders that implement ItemTouchHelperViewHolder are told when a drag starts
 * and after it ends, so they can change and restore their look.
 */
package de.valsania.android.dashboard;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drags dashboard elements in every direction while movement is enabled; no swiping.
 */
public class TouchHelperCallback extends ItemTouchHelper.Callback {
    private final ItemTouchHelperAdapter adapter;
    /**
     * Read both by isLongPressDragEnabled and by getMovementFlags.
     */
    private boolean movementEnabled = false;

    public TouchHelperCallback(ItemTouchHelperAdapter adapter) {
        this.adapter = adapter;
    }

    public void enableMovement() {
        movementEnabled = true;
    }

    public void disableMovement() {
        movementEnabled = false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return movementEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // When movement is off the drag flags are 0, so no drag is allowed in any direction. Swipe
        // flags are always 0.
        int dragFlags = movementEnabled
                ? ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
        // The adapter's return value tells ItemTouchHelper whether the item moved to the target's
        // position.
        return adapter.onItemMove(source.getBindingAdapterPosition(), target.getBindingAdapterPosition());
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemDismiss(viewHolder.getBindingAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The idle state is passed with a null holder, which the instanceof check rejects, so only
        // the start of a drag reaches onItemSelected.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Called after a drop or cancel; onItemClear lets the holder undo what onItemSelected
        // changed.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemClear();
        }
    }
}
