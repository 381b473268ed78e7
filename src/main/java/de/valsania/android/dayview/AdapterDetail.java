/*
 * Shows a list of ItemQuality entries in a RecyclerView, one item_detail row per entry, each with
 * an icon, a headline and a description. onCreateViewHolder inflates a row and caches its three
 * views in a DetailViewHolder. onBindViewHolder then copies the entry at the bound position into
 * those views.
 */
package de.valsania.android.dayview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.valsania.android.R;

import java.util.ArrayList;

class AdapterDetail extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * Kept by reference, so getItemCount and binding follow any later change to the caller's list.
     * The adapter itself never modifies the list.
     */
    private final ArrayList<ItemQuality> objects;

    public AdapterDetail(Context context, ArrayList<ItemQuality> list) {
        this.context = context;
        objects = list;
    }



    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DetailViewHolder(LayoutInflater.from(context).inflate(R.layout.item_detail, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ((DetailViewHolder)holder).bindValues(objects.get(position));
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    private class DetailViewHolder extends RecyclerView.ViewHolder {
        private final TextView headline;
        private final TextView description;
        private final ImageView icon;


        public DetailViewHolder(View rowView) {
            super(rowView);
            headline = rowView.findViewById(R.id.headline);
            description = rowView.findViewById(R.id.description);
            icon = rowView.findViewById(R.id.icon);

        }

        public void bindValues(ItemQuality object) {
            icon.setImageResource(object.getIconResID());
            // The headline is also the icon's content description, so screen readers announce the
            // same text that is shown beside the icon.
            icon.setContentDescription(object.getHeadline());
            headline.setText(object.getHeadline());
            description.setText(object.getDescription());
        }
    }
}
