/*
 * Base RecyclerView adapter over a list of ItemText: the row count is the list size and each row's
 * view type is the item's getType, while creating and binding holders does nothing here. Items,
 * context, background and selectedCategory are protected for subclasses, and ActivityPicker sets
 * the items and the category before notifying.
 */
package de.valsania.android.objects;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.valsania.android.dayview.ItemText;

import java.util.ArrayList;

public class AdapterActivitiesParent extends RecyclerView.Adapter<RecyclerView.ViewHolder > {

    protected ArrayList<ItemText> items;
    protected Context context;
    protected int background;
    protected int selectedCategory;

    /**
     * Set items.
     * @param items     the items
     */
    public void setItems(ArrayList<ItemText> items) {
        // Stores the caller's list itself, so later changes to it show after a notify; it must be
        // called before the adapter is queried, since the count and the view type read items.
        this.items = items;
    }

    public ArrayList<ItemText> getItems() {
        return items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setBackground(int background) {
        this.background = background;
    }

    public void setSelectedCategory(int selectedCategory) {
        this.selectedCategory = selectedCategory;
    }
}
