/*
 * Binds a list of biorhythms to rows showing each name and formatted date, with the favorite icon
 * and delete button hidden, and reports taps through Callback. bindValues stores the biorhythm as
 * the row's tag, and the click handler reads that tag back and passes it with the adapter position
 * to the callback. The callback is set on the holder at every bind.
 */
package de.valsania.android.biorhythm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.valsania.android.R;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Used to display a list of Biorhythms
 */
public class AdapterBiorhythmDialogList extends RecyclerView.Adapter<AdapterBiorhythmDialogList.RecyclerViewHolder> {

    private final LayoutInflater inflater;
    /**
     * The caller's list is kept as is, not copied, so the caller must notify the adapter after
     * changing it.
     */
    private final List<BiorhythmObject> objects;
    private final SimpleDateFormat sdf;
    private final Callback callback;

    public AdapterBiorhythmDialogList(Context context, List<BiorhythmObject> _objects, SimpleDateFormat sdf, Callback callback) {
        objects = _objects;
        this.sdf = sdf;
        this.callback = callback;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.list_item_biorhythm, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        // The divider shows under every row except the last. With three items, positions 0 and 1
        // get it, and position 2 does not because 3 > 3 is false.
        holder.bindValues(objects.get(position), (objects.size() > position + 1));
        // A holder gets its callback only when it is bound, so clicks on a holder that was never
        // bound are ignored by the null check in onClick.
        holder.callback = callback;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View itemView;
        public TextView name;
        public TextView date;
        public View divider;

        // callback to communicate with parent
        protected Callback callback;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            name = itemView.findViewById(R.id.name);
            date = itemView.findViewById(R.id.date);
            divider = itemView.findViewById(R.id.divider);
            // The whole row is the click target. bindValues registers the same listener again.
            this.itemView.setOnClickListener(this);

            // remove elements from the list item
            itemView.findViewById(R.id.fav_icon).setVisibility(View.GONE);
            // Rows in this list only select, so favorite and delete controls are removed from
            // layout with GONE.
            itemView.findViewById(R.id.btn_delete).setVisibility(View.GONE);
        }

        @Override
        public void onClick(final View v) {
            final int pos = getBindingAdapterPosition();
            // NO_POSITION is reported while a row is being removed or the layout is pending. Such
            // clicks are dropped.
            if (pos != RecyclerView.NO_POSITION && callback != null) {
                // The tag was set to this row's biorhythm in bindValues.
                BiorhythmObject bio = (BiorhythmObject) v.getTag();
                callback.onItemClick(bio, pos);
            }
        }

        public void bindValues(BiorhythmObject item, boolean showDivider) {
            name.setText(item.getName());
            // The date is formatted with the caller's SimpleDateFormat, so every row uses the same
            // pattern.
            date.setText(sdf.format(item.getDate().getTime()));
            itemView.setTag(item);
            itemView.setOnClickListener(this);
            divider.setVisibility( showDivider ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Callback to communicate with parents
     */
    public interface Callback {
        /**
         * Receives the tapped biorhythm and its adapter position at the time of the tap.
         */
        void onItemClick(BiorhythmObject biorhythm, int position);
    }

}
