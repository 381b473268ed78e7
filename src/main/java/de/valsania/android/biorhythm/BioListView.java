/*
 * A RecyclerView that lays out its items in a grid with one column in portrait and two in any
 * other orientation. Each constructor and each configuration change works out the span count from
 * the current orientation and installs a new GridLayoutManager.
 */
package de.valsania.android.biorhythm;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A List of BiorhythmObject's to display in a Grid
 */

public class BioListView extends RecyclerView {

    private int spanCount;

    public BioListView(Context context) {
        super(context);
        // Any orientation other than portrait, such as landscape, gives 2 columns; portrait gives
        // 1.
        spanCount = context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT ? 2 : 1;
        setLayoutManager(new GridLayoutManager(getContext(), spanCount));
    }

    public BioListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        spanCount = context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT ? 2 : 1;
        setLayoutManager(new GridLayoutManager(getContext(), spanCount));
    }

    public BioListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        spanCount = context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT ? 2 : 1;
        setLayoutManager(new GridLayoutManager(getContext(), spanCount));
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        // Only delegates to RecyclerView, so the layout manager set in the constructor stays.
        super.setAdapter(adapter);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The orientation is read from the current resources, not from newConfig. A new
        // GridLayoutManager replaces the old one.
        spanCount = getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT ? 2 : 1;
        setLayoutManager(new GridLayoutManager(getContext(), spanCount));
    }
}
