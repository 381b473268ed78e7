/*
 * RecyclerView holder for a headline row: the TextView with id headline is looked up once in the
 * constructor, and bindValues only replaces its text.
 */
package de.valsania.android.objects;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.valsania.android.R;

public class HolderHeadline extends RecyclerView.ViewHolder {

    public TextView headline;

    public HolderHeadline(final View itemView) {
        super(itemView);
        headline = itemView.findViewById(R.id.headline);
    }

    public void bindValues(String data) {
        headline.setText(data);
    }
}
