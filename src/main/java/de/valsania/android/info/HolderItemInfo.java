/*
 * Row holder that is bound in one of two ways. The ItemInfo overload shows a topic's icon and
 * title, and a tap opens ActivityInfoDetail for that topic. The ItemColor overload shows a color
 * swatch and hands taps to ColorItemClickListener. In both cases the caller decides whether the
 * divider shows.
 */
package de.valsania.android.info;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import de.valsania.android.R;
import de.valsania.android.activities.ActivityMain;
import de.valsania.android.settings.ColorItemClickListener;
import de.valsania.android.settings.ItemColor;

/**
 * Holder for items on info list.
 */
public class HolderItemInfo extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final Context context;
    private final ImageView icon;
    private final TextView title;
    private final View divider;

    public HolderItemInfo(Context context, View itemView) {
        super(itemView);

        this.context = context;
        icon = itemView.findViewById(R.id.icon);
        title = itemView.findViewById(R.id.title);
        divider = itemView.findViewById(R.id.divider);
    }

    public void bindValues(ItemInfo item, boolean showDivider) {
        icon.setImageResource(item.getIcon());
        title.setText(item.getKey().getTitleResID());
        itemView.setOnClickListener(this);
        // The tag stores the Items key, which onClick reads back. onClick therefore relies on this
        // overload having bound the row.
        itemView.setTag(item.getKey());
        if (showDivider) divider.setVisibility(View.VISIBLE);
        else divider.setVisibility(View.GONE);
    }

    public void bindValues(ItemColor item, boolean showDivider, final AppCompatActivity activity) {
        SharedPreferences theme_prefs = activity.getSharedPreferences("color_preferences", Context.MODE_PRIVATE);
        // Clears any image left over from a recycled topic row, so only the background color shows
        // as the swatch.
        this.icon.setImageResource(0);
        this.icon.setBackgroundColor(item.getKey().getColor(theme_prefs));
        title.setText(item.getKey().getName());

        // The listener receives icon::setBackgroundColor, which gives it a way to recolor this
        // row's swatch.
        itemView.setOnClickListener(new ColorItemClickListener(activity, item, icon::setBackgroundColor));

        if (showDivider) divider.setVisibility(View.VISIBLE);
        else divider.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        Keys.Items key = (Keys.Items) v.getTag();
        Intent intent = new Intent(context, ActivityInfoDetail.class);
        // Passes the ordinal, which ActivityInfoDetail turns back into the key with
        // Keys.Items.values()[ordinal].
        intent.putExtra("info_detail", key.ordinal());
        intent.putExtra("background", ActivityMain.BACKGROUND);
        context.startActivity(intent);
    }
}
