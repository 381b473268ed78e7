/*
 * Lists every Features.FEATURE constant in declaration order in a RecyclerView, one row per
 * constant, using a headline holder for header constants and a feature holder for the rest.
 */
package de.valsania.android.billing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.valsania.android.R;
import de.valsania.android.objects.HolderHeadline;

public class AdapterFeatures extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Context from the constructor, used to build feature holders and to resolve header titles.
     */
    private final Context c;

    @Override
    public int getItemViewType(int position) {
        // Position maps straight to the enum ordinal, so row order and row types follow the enum
        // declaration.
        return Features.FEATURE.values()[position].getItemType();
    }

    public AdapterFeatures(Context context) {
        c = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == Features.HEADER_ITEM) {
            return new HolderHeadline(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_headline, parent, false));
        }
        return new HolderFeature(c, LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_feature, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if(getItemViewType(position) == Features.HEADER_ITEM)
            ((HolderHeadline) holder).bindValues(c.getString(Features.FEATURE.values()[position].getTitleResID()));
        else {
            ((HolderFeature) holder).bindValues(Features.FEATURE.values()[position], Features.FEATURE.values().length > position + 1 && getItemViewType(position + 1) == Features.FEATURE_ITEM);
        }
    }

    @Override
    public int getItemCount() {
        return Features.FEATURE.values().length;
    }
}
