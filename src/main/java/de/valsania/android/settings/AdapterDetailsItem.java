/*
 * Binds each ItemSettings option to a row showing a title, an optional icon, a checkmark and a
 * divider, and saves the tapped option's value. A tap moves the checkmark, marks the item
 * selected, and writes its value under the key's preference name in the key's datatype. It then
 * starts either Start or the main activity with settings shown. The selected field remembers the
 * holder of the last bound selected row so a tap can hide that row's checkmark.
 */
package de.valsania.android.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import de.valsania.android.R;
import de.valsania.android.activities.ActivityMain;
import de.valsania.android.activities.Start;

import java.util.List;

/**
 * Der Adapter der Preference Detail View
 */
class AdapterDetailsItem extends RecyclerView.Adapter<AdapterDetailsItem.ViewHolder> {

    private final List<ItemSettings> objects;
    private final Context context;
    /**
     * Set in onBindViewHolder and read in ViewHolder.onClick.
     */
    private ViewHolder selected;
    /**
     * Set by the detail activity when no language is stored yet.
     */
    private boolean initialStart;

    public AdapterDetailsItem(Context context, List<ItemSettings> objects){
        this.context = context;
        this.objects = objects;
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_apple_item_icon, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // - get element from the dataset at this position
        // - replace the contents of the view with that element
        if(objects.get(position).isSelected()) selected = holder;
        // Every row except the last gets a divider. With 3 items, positions 0 and 1 show one and
        // position 2 does not.
        holder.bindValues(objects.get(position), objects.size() > (position+1));
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    /**
     * s must match the key's datatype. A tDouble value must be a boxed Float, because casting a
     * Double to float throws ClassCastException. Other datatypes, such as tPoint, write nothing
     * but still trigger the navigation below.
     */
    private void save(Keys.KEY key, Object s) {

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        switch (key.getDatatype()) {
            case tString:  editor.putString(key.getPrefKey(), (String)s);
                break;
            case tInteger: editor.putInt(key.getPrefKey(), (int)s);
                break;
            case tDouble:  editor.putFloat(key.getPrefKey(), (float)s);
                break;
            case tBoolean: editor.putBoolean(key.getPrefKey(), (boolean)s);
                break;
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the screens started next read the new value.
        editor.apply();

        // z.B. Systemsprache sofort ändern
        if(initialStart || key == Keys.KEY.theme) {
            context.startActivity(new Intent(context, Start.class));
        }
        else {
            // update adapter
            Intent settingsIntent = new Intent(context, ActivityMain.class);
            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            settingsIntent.putExtra("showSettings", true);
            context.startActivity(settingsIntent);
        }
    }

    public void setInitialStart(boolean s) {
        this.initialStart = s;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public TextView title;
        public ImageView icon, checked;
        public View divider, itemView;

        public ViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.title);
            icon = v.findViewById(R.id.icon);
            checked = v.findViewById(R.id.checked);
            divider = v.findViewById(R.id.divider);

            itemView = v;
        }

        public void bindValues(ItemSettings itemSettings, boolean showDivider) {

            // The title resource id must be a string, since getString is used.
            title.setText(context.getString(itemSettings.getTitleResId()));

            // An icon of 0 means none, and the image is left unset.
            if(itemSettings.getIcon() != 0){
                icon.setImageResource(itemSettings.getIcon());
            }
            if(itemSettings.isSelected()){
                checked.setVisibility(View.VISIBLE);
            } else {
                checked.setVisibility(View.GONE);
            }

            // The tag carries the item, so onClick reads the key and value from the clicked view
            // instead of from a position.
            itemView.setTag(itemSettings);
            itemView.setOnClickListener(this);

            if(showDivider) divider.setVisibility(View.VISIBLE);
            else divider.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View view) {
            ItemSettings kv = (ItemSettings) view.getTag();
            Keys.KEY key = kv.getKey();

            // Moves the checkmark from the previously selected row, if one was shown, to this one
            // before saving.
            if(selected != null) selected.checked.setVisibility(View.GONE);
            checked.setVisibility(View.VISIBLE);
            kv.setSelected(true);

            save(key, kv.getDefaultVal());
        }
    }
}
