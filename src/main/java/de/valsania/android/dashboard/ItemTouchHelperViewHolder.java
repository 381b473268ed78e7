package de.valsania.android.dashboard;

/**
 * Lets a row change how it looks while picked up and restore that look once released.
 */
public interface ItemTouchHelperViewHolder {

    /**
     * Called after the ItemTouchHelper calls
     * {@link ItemTouchHelper.Callback#onSelectedChanged(RecyclerView.ViewHolder, int)}
     * on the item, letting the item decide what to do, after it's either picked up or dropped.
     */
    void onItemSelected();

    /**
     * Called when the ItemTouchHelper has finished interacting with the item.
     */
    void onItemClear();
}
