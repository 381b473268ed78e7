/*
 * RecyclerView adapter that shows a DefaultItem list mixing month headlines and retrograde rows.
 * Each item's getType is its view type; onCreateViewHolder builds a HolderHeadline for
 * TYPE_HEADLINE and a HolderRetrograde for any other type, and onBindViewHolder binds by the same
 * type.
 */
package de.valsania.android.retrogrades;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.valsania.android.R;
import de.valsania.android.objects.DefaultItem;
import de.valsania.android.objects.HolderHeadline;
import de.valsania.android.objects.Retrograde;

import java.util.ArrayList;

class AdapterRetrogradeItem extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<DefaultItem> objects;

    public AdapterRetrogradeItem(ArrayList<DefaultItem> objects) {
        this.objects = objects;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == DefaultItem.TYPE_HEADLINE) {
            holder = new HolderHeadline(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_headline, parent, false));
        } else {
            holder = new HolderRetrograde(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_retrograde, parent, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // An item of any other type gets a retrograde holder but is not bound.
        switch (getItemViewType(position)) {
            case DefaultItem.TYPE_HEADLINE:
                ((HolderHeadline) holder).bindValues(objects.get(position).getTitle());
                break;
            case DefaultItem.TYPE_ITEM_RETROGRADE:
                ((HolderRetrograde) holder).bindValues((Retrograde) objects.get(position));
                break;
        }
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
     * Only swaps the list reference; the caller must then notify the adapter, as
     * FragmentRetrograde.doUpdate does.
     */
    public void setItems(ArrayList<DefaultItem> items) {
        this.objects = items;
    }
}
