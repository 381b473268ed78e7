/*
 * RecyclerView adapter for a list of activity entries (ItemText), each row showing a headline and
 * a star toggle. Tapping the star flips the entry's favorite flag, updates the favorite ID list
 * obtained from DailyTips and writes that list as JSON into the default SharedPreferences. While
 * the favorites category is selected, an unstarred row is also removed from the list. Tapping a
 * headline passes the view to the Callback and then marks that entry as selected, which repaints
 * every row; items and selectedCategory come from AdapterActivitiesParent.
 */
package de.valsania.android.monthview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import de.valsania.android.Constants;
import de.valsania.android.R;
import de.valsania.android.calculations.Enums;
import de.valsania.android.dayview.DailyTips;
import de.valsania.android.dayview.ItemText;
import de.valsania.android.objects.ActivityPicker;
import de.valsania.android.objects.AdapterActivitiesParent;

import java.util.ArrayList;

public class AdapterActivities extends AdapterActivitiesParent {

    private final Context context;
    private final Callback callback;


    /**
     * Receives the tapped headline view; its tag holds the ItemText of that row.
     */
    public interface Callback {
        void onItemClick(View v);
    }



    /**
     * The list is stored by reference, so removals and selection flags set here also show in the
     * caller's list.
     */
    public AdapterActivities(Context context, ArrayList<ItemText> itemList, Callback callback) {
        this.context = context;
        this.items = itemList;
        this.callback = callback;
    }



    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ActivityHolder(LayoutInflater.from(context).inflate(R.layout.list_item_activity_neutral, parent, false));
    }



    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The second argument is true for every row except the last, which hides the divider under
        // the final entry; with 3 items, position 2 gives 3 > 3, which is false.
        ItemText item = items.get(position);
        ((ActivityHolder) viewHolder).bindValues(item, items.size() > position + 1);
    }



    public class ActivityHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView activity;
        private final View divider;
        public ImageView favButton;
        private final View item;



        public ActivityHolder(View itemView) {
            super(itemView);

            item = itemView;
            activity = itemView.findViewById(R.id.name);
            divider = itemView.findViewById(R.id.divider);
            favButton = itemView.findViewById(R.id.btn_activityAsFavorite);

            // Marks the holder as not recyclable, so RecyclerView does not reuse this row for
            // other positions.
            setIsRecyclable(false);
        }



        public void bindValues(ItemText item, boolean hasNextElement) {
            // The selected entry gets no background (resource 0 clears it), while every other
            // entry gets the rounded background.
            this.item.setBackgroundResource(item.isSelected() ? 0 : R.drawable.rounded_corners_background);
            divider.setVisibility(hasNextElement ? View.VISIBLE : View.GONE);
            activity.setText(item.getHeadline());
            // Both clickable views carry the ItemText as their tag, so onClick can find its entry
            // without looking up an adapter position.
            activity.setTag(item);
            favButton.setTag(item);
            favButton.setImageResource(item.isFavorite() ? R.drawable.ic_star : R.drawable.ic_star_border);
            favButton.setOnClickListener(this);
            activity.setOnClickListener(this);

            // In the LITE build the star is hidden, so the favorite branch of onClick cannot be
            // reached from this row.
            if (Constants.VERSION == Constants.TYPE.LITE) {
                favButton.setVisibility(View.GONE);
            }
        }



        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                default:
                    break;
                case R.id.btn_activityAsFavorite:/* Listener for favorite button */
                    ItemText item = (ItemText) v.getTag();
                    ImageView button = (ImageView) v;
                    // The flag is flipped first, so the branch below and the icon update see the
                    // new state.
                    item.setIsFavorite(!item.isFavorite());

                    // Builds a new DailyTips on every click; its favorite ID list is changed below
                    // and then written back whole under the FavoriteActivities key.
                    DailyTips tips = new DailyTips(context);
                    Gson gson = new Gson();
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    SharedPreferences.Editor editor = prefs.edit();

                    if(item.isFavorite()) {
                        tips.getFavsAsIntegers().add(item.getActivityId());
                    } else {
                        tips.removeFavsFromIntegerList(item.getActivityId());
                        // In the favorites category an unstarred row leaves the list at once; in
                        // other categories it stays with an empty star.
                        if(selectedCategory == ActivityPicker.FAVORITES) {
                            getItems().remove(item);
                            notifyDataSetChanged();
                        }
                    }

                    // Gson serializes the integer list as a JSON array; favorites 3 and 7 give
                    // "[3,7]".
                    String json = gson.toJson(tips.getFavsAsIntegers());
                    // apply() commits the edit to memory at once and writes to disk in the
                    // background.
                    editor.putString(Enums.PREF_KEYS.FavoriteActivities.getKey(), json).apply();
                    // Updates the icon directly on the tapped view, because no rebind happens
                    // unless the row was removed.
                    button.setImageResource(item.isFavorite() ? R.drawable.ic_star : R.drawable.ic_star_border);
                    break;
                case R.id.name:/* Listener for activity headline */
                    ItemText item2 = (ItemText) v.getTag();
                    // The callback runs before the selection changes, so it gets the view while
                    // the old selection is still shown.
                    callback.onItemClick(v);
                    setLastSelected(item2.getActivityId());
                    break;
            }
        }
    }



    /**
     * Changes the background of an item to indicate the chosen item.
     */
    public void setLastSelected(int id) {
        // Selects every entry whose ID matches and clears all others, so at most one ID is marked
        // selected; duplicate IDs would all be marked.
        for (ItemText item : items) {
            item.setSelected(item.getActivityId() == id);
        }
        // Rebinds every row, because any row's background may have changed.
        notifyDataSetChanged();
    }
}
