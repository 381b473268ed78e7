/*
 * Backs the edit list. Each row shows a name, a formatted date, a star for the favorite flag, a
 * delete button and a divider. A single onClick branches on the id of the tapped view. Delete asks
 * for confirmation, then removes the biorhythm from storage and from the list. The star toggles
 * the favorite flag and stores the change. The name or the date opens ActivityAddBiorhythm with
 * the biorhythm's id. The list is the caller's instance, so every change made here is visible to
 * the activity that created the adapter.
 */
package de.valsania.android.biorhythm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.valsania.android.Constants;
import de.valsania.android.R;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 *  Used to edit Biorhythms with "delete" or "fav" functions
 */
public class AdapterBiorhythmEdit extends RecyclerView.Adapter<AdapterBiorhythmEdit.RecyclerViewHolder> {

    private final LayoutInflater inflater;
    /**
     * The caller's list, changed in place by deletes and favorite toggles.
     */
    private final List<BiorhythmObject> objects;
    private final SimpleDateFormat sdf;
    private final Context context;
    /**
     * Forwarded as the "background" extra when a row is opened for editing.
     */
    private final int background;

    public AdapterBiorhythmEdit(Context context, List<BiorhythmObject> _objects, SimpleDateFormat sdf, int _background) {
        objects = _objects;
        this.sdf = sdf;
        this.context = context;
        background = _background;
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
        holder.name.setText(objects.get(position).getName());
        holder.date.setText(sdf.format(objects.get(position).getDate().getTime()));
        // The divider shows under every row except the last, e.g. with two items only position 0
        // gets one.
        holder.divider.setVisibility((objects.size() > position + 1) ? View.VISIBLE : View.GONE);
        // The star is filled for favorites and shown as an outline otherwise.
        holder.setFavoriteIcon(objects.get(position).isFavorite());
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
        public ImageView isFavorite;
        public ImageView btnDelete;
        public View divider;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            name = itemView.findViewById(R.id.name);
            name.setOnClickListener(this);
            date = itemView.findViewById(R.id.date);
            date.setOnClickListener(this);
            isFavorite = itemView.findViewById(R.id.fav_icon);
            isFavorite.setOnClickListener(this);
            btnDelete = itemView.findViewById(R.id.btn_delete);
            // In the LITE version the delete button is hidden and gets no listener, so deleting is
            // not possible from this adapter.
            if (Constants.VERSION != Constants.TYPE.LITE) {
                btnDelete.setOnClickListener(this);
            } else {
                btnDelete.setVisibility(View.GONE);
            }
            divider = itemView.findViewById(R.id.divider);
        }

        private void setFavoriteIcon(boolean isFav) {
            if (isFav) {
                isFavorite.setImageResource(R.drawable.ic_star);
            } else {
                isFavorite.setImageResource(R.drawable.ic_star_border);
            }
        }

        @Override
        public void onClick(final View v) {
            // The position is read once and used by every branch and by the dialog callbacks that
            // run later. NO_POSITION clicks, which happen while a row is changing, do nothing.
            final int position = getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                if (v.getId() == R.id.btn_delete) {
                    // delete
                    String message = context.getString(R.string.biorhythm_of, objects.get(position).getName()) + " " + context.getString(R.string.delete) + "?";
                    // The message combines the localized "biorhythm of <name>" text with the
                    // localized delete word and a question mark.
                    new AlertDialog.Builder(context)
                            .setTitle(R.string.confirm)
                            .setMessage(message)
                            .setNegativeButton(R.string.NO, (dialog, which) -> {
                                    // NO only redraws the rows and leaves the list and storage
                                    // unchanged.
                                    notifyDataSetChanged();
                            })
                            .setPositiveButton(R.string.YES, (dialog, which) -> {
                                    // delete this bio from list
                                    BioPreferences.getInstance().removeBiorhythm(context, objects.get(position));
                                    // The list entry is removed only after storage removal, so
                                    // objects.get(position) in the step before still refers to the
                                    // tapped biorhythm.
                                    objects.remove(position);
                                    notifyDataSetChanged();
                            })
                            .show();
                } else if (v.getId() == R.id.fav_icon) {
                    // mark as favorite
                    boolean isNewFav = !objects.get(position).isFavorite();
                    // Flips the flag on the shared object, e.g. from false to true. The next line
                    // stores it at once.
                    objects.get(position).setFavorite(isNewFav);
                    BioPreferences.getInstance().updateBiorhythm(context, objects.get(position));
                    // Redrawing all rows lets onBindViewHolder switch the star image.
                    notifyDataSetChanged();
                } else if (v.getId() == R.id.name || v.getId() == R.id.date) {
                    // edit
                    Intent intent = new Intent(context, ActivityAddBiorhythm.class);
                    intent.putExtra("background", background);
                    // Passes the id so the started screen knows which biorhythm was tapped. This
                    // activity stays open behind it.
                    intent.putExtra("biorhythmID", objects.get(position).getId());
                    context.startActivity(intent);
                }
            }
        }

    }
}
