/*
 * Feeds every Enums.Sign constant, in declaration order, into the zodiac grid, so each adapter
 * position equals the sign's ordinal. Each row looks up its name and description as string
 * resources whose names are built from the sign's toString. Its icon and content description come
 * from the sign itself.
 */
package de.valsania.android.info;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.valsania.android.R;
import de.valsania.android.calculations.Enums;
import de.valsania.android.calculations.Functions;

/**
 * Adapter for zodiac-signs.
 */
public class AdapterInfoZodiac extends RecyclerView.Adapter<AdapterInfoZodiac.ViewHolder> {

    /**
     * Context used by the holders to look up string resources by name.
     */
    Context context;

    public AdapterInfoZodiac(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches each row itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.info_zodiac_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Position maps straight to the ordinal, which matches the count returned by getItemCount.
        holder.bindValues(Enums.Sign.values()[position]);
    }

    @Override
    public int getItemCount() {
        return Enums.Sign.values().length;
    }

    /**
     * Declared as an inner class so bindValues can use the adapter's context field.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView zodiacName;
        TextView zodiacDescription;
        ImageView zodiacIcon;

        public ViewHolder(View view) {
            super(view);

            zodiacName = view.findViewById(R.id.zodiacName);
            zodiacDescription = view.findViewById(R.id.zodiacDescription);
            zodiacIcon = view.findViewById(R.id.zodiacIcon);
        }

        public void bindValues(Enums.Sign sign) {
            // The name resource is named exactly after sign.toString(), and the description
            // resource carries a "desc_" prefix. A sign whose toString is "x" reads the strings x
            // and desc_x.
            zodiacName.setText(Functions.getResource(context, sign.toString(), "string"));
            zodiacDescription.setText(Functions.getResource(context, "desc_" + sign, "string"));
            zodiacIcon.setImageResource(sign.getSignImg());
            zodiacIcon.setContentDescription(sign.getSignName());
        }
    }
}
