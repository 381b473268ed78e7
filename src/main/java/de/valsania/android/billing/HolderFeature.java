/*
 * Binds one feature entry to a row's icon, title, optional description and divider, with text read
 * through the context given at construction.
 */
package de.valsania.android.billing;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.valsania.android.R;

/**
 * One row of the store's feature list: icon, title, description and a divider.
 */
public class HolderFeature extends RecyclerView.ViewHolder {
    /**
     * Used only to resolve the title and description string ids in bindValues.
     */
    private final Context context;
    private final ImageView icon;
    private final TextView title;
    private final TextView description;
    private final View divider;

    public HolderFeature(Context context, View itemView) {
        super(itemView);
        this.context = context;
        icon = itemView.findViewById(R.id.icon);
        title = itemView.findViewById(R.id.title);
        description = itemView.findViewById(R.id.description);
        // Looked up once here so rebinding a recycled row does not search the view tree again.
        divider = itemView.findViewById(R.id.divider);
    }

    public void bindValues(Features.FEATURE feature, boolean showDivider) {
        icon.setImageResource(feature.getIconResID());
        title.setText(context.getString(feature.getTitleResID()));
        // A description id of 0 means the feature has none; it shows empty text, because
        // getString(0) would throw Resources.NotFoundException.
        description.setText(feature.getDescResID() != 0 ? context.getString(feature.getDescResID()) : "");
        // GONE also removes the divider's space, so a row without one is shorter.
        divider.setVisibility(showDivider ? View.VISIBLE : View.GONE);
    }
}
