/*
 * Adapts a mixed list of month headlines and moon phase entries to a RecyclerView: each item's
 * type picks a headline or a moon phase layout and holder, and binding casts the item to match
 * that type. The list is replaced through setItems, after which the caller has to call
 * notifyDataSetChanged.
 */
package de.valsania.android.moonphases;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.valsania.android.R;
import de.valsania.android.objects.DefaultItem;
import de.valsania.android.objects.HolderHeadline;
import de.valsania.android.objects.MoonPhase;

import java.util.ArrayList;

/**
 * This is the RecyclerView Adapter for the moonphase list.
 */
class AdapterMoonphaseItem extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Not final, because setItems swaps in a new list when a different year is shown.
     */
    private ArrayList<DefaultItem> objects;

    public AdapterMoonphaseItem(ArrayList<DefaultItem> objects) {
        this.objects = objects;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view;
        if (viewType == DefaultItem.TYPE_HEADLINE) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_headline, parent, false);
            return new HolderHeadline(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_moonphase, parent, false);
            return new HolderMoonphase(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every item whose type is not TYPE_HEADLINE is cast to MoonPhase, so the list may hold
        // only those two kinds.
        final int viewType = getItemViewType(position);

        if (viewType == DefaultItem.TYPE_HEADLINE)
            ((HolderHeadline) holder).bindValues(objects.get(position).getTitle());
        else
            ((HolderMoonphase) holder).bindValues((MoonPhase) objects.get(position), objects.size() > position + 1 && getItemViewType(position + 1) != DefaultItem.TYPE_HEADLINE);

    }

    @Override
    public int getItemViewType(int position) {
        return objects.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    /**
     * Only swaps the reference and does not notify the RecyclerView, so the caller must call
     * notifyDataSetChanged afterwards.
     */
    public void setItems(ArrayList<DefaultItem> objects) {
        this.objects = objects;
    }
}
