/*
 * Binds a settings row whose value is a switch and writes each user change to the default
 * SharedPreferences under the item's preference key. The item travels as the switch's tag from
 * bindValues to onCheckedChanged, so the holder keeps no item field of its own.
 */
package de.valsania.android.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import de.valsania.android.R;

public class HolderItemToggle extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {
    private final SwitchCompat toggle;

    private final ImageView icon;
    private final TextView title;
    private final View divider;
    private final Context context;

    public HolderItemToggle(Context context, View itemView) {
        super(itemView);
        this.context = context;
        this.icon = itemView.findViewById(R.id.icon);
        this.title = itemView.findViewById(R.id.title);
        this.toggle = itemView.findViewById(R.id.toggleValue);
        this.divider = itemView.findViewById(R.id.divider);
    }

    public void bindValues(ItemSettings item, boolean showDivider) {
        title.setText(context.getString(item.getTitleResId()));
        // The listener reads the item from the tag to find which preference key to write. It is
        // detached while the row shows its item's value, so binding a row writes nothing.
        toggle.setOnCheckedChangeListener(null);
        toggle.setTag(item);
        // The value is cast and unboxed to boolean, so a non-Boolean value throws
        // ClassCastException and a null one throws NullPointerException.
        toggle.setChecked((boolean) item.getDefaultVal());
        toggle.setOnCheckedChangeListener(this);
        icon.setImageResource(item.getIcon());
        if(showDivider) {
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag was set in bindValues before the listener was attached, so it always holds the
        // bound item here.
        ItemSettings item = (ItemSettings) buttonView.getTag();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String key = item.getKey().getPrefKey();
        // apply() updates the in-memory preferences at once and writes to disk in the background;
        // the item's defaultVal is final and is not changed, so only the preference holds the new
        // state.
        prefs.edit().putBoolean(key, isChecked).apply();
    }

}
