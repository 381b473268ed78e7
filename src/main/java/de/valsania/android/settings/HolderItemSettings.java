/*
 * Binds a settings row for an ItemSettings, showing its title, icon, a value text and an optional
 * divider, and opens an editor activity for that setting when the row is tapped. bindValues stores
 * the item as the row view's tag and registers the holder as the click listener, and onClick reads
 * the item back from that tag. For the date and time format keys the row shows the current moment
 * formatted with the stored pattern, not the pattern itself. Each tap starts an activity chosen by
 * key and passes the item's title resource ID and ActivityMain.BACKGROUND as extras.
 */
package de.valsania.android.settings;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.valsania.android.R;
import de.valsania.android.activities.ActivityMain;

import org.joda.time.DateTime;

public class HolderItemSettings extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final ImageView icon;
    private final TextView title;
    private final TextView value;
    private final View divider;
    private final Context context;

    public HolderItemSettings(Context context, View itemView) {
        super(itemView);
        this.context = context;
        this.icon = itemView.findViewById(R.id.icon);
        this.title = itemView.findViewById(R.id.title);
        this.value = itemView.findViewById(R.id.value);
        this.divider = itemView.findViewById(R.id.divider);
    }

    public void bindValues(ItemSettings item, boolean showDivider) {
        title.setText(context.getString(item.getTitleResId()));
        Keys.KEY key = item.getKey();
        // Format keys hold a Joda-Time pattern string, so the row shows a live sample: with
        // "dd.MM.yyyy" it shows today's date rather than the pattern letters.
        if(key == Keys.KEY.time_format || key == Keys.KEY.date_format) {
            String dateFmt = item.getDefaultValAsString(context);
            value.setText(DateTime.now().toString(dateFmt));
        } else value.setText(item.getDefaultValAsString(context));
        // Set visible on every bind, so a reused row shows the value whatever visibility it had
        // before.
        value.setVisibility(View.VISIBLE);
        icon.setImageResource(item.getIcon());

        // onClick has no other route to the item; the tag is replaced on each bind because the
        // same row view is reused for other items.
        itemView.setTag(item);
        itemView.setOnClickListener(this);
        divider.setVisibility(showDivider ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        // The listener is only registered in bindValues right after setTag, so the tag holds the
        // bound ItemSettings here.
        ItemSettings item = (ItemSettings) view.getTag();
        Keys.KEY key = item.getKey();
        Intent i;

        // The "settings_key" extra carries the title resource ID, not the preference key string;
        // Keys.getKeyByValue can map that ID back to a KEY.
        switch(key) {

            case colors:
                i = new Intent(context, ActivitySetColors.class);
                i.putExtra("settings_key", item.getTitleResId());
                i.putExtra("background", ActivityMain.BACKGROUND);
                // FLAG_ACTIVITY_NO_HISTORY keeps the started activity out of the history stack
                // once the user leaves it.
                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                context.startActivity(i);
                // Each case returns, because without it control would fall through and also start
                // the next case's activity.
                return;
            case location:
                i = new Intent(context, ActivitySetCoords.class);
                i.putExtra("settings_key", item.getTitleResId());
                i.putExtra("background", ActivityMain.BACKGROUND);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                context.startActivity(i);
                return;
            case date_format:
                i = new Intent(context, ActivitySetDateFormat.class);
                i.putExtra("settings_key", item.getTitleResId());
                i.putExtra("background", ActivityMain.BACKGROUND);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                context.startActivity(i);
                return;
            case time_format:
                i = new Intent(context, ActivitySetTimeFormat.class);
                i.putExtra("settings_key", item.getTitleResId());
                i.putExtra("background", ActivityMain.BACKGROUND);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                context.startActivity(i);
                return;
            // Every key without its own case, such as language, meals or privacy, opens the shared
            // detail screen.
            default:
                i = new Intent(context, ActivitySettingsDetail.class);
                i.putExtra("settings_key", item.getTitleResId());
                i.putExtra("background", ActivityMain.BACKGROUND);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                context.startActivity(i);
        }

    }
}
