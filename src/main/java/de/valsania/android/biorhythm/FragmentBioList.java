/*
 * Shows a list of biorhythm items in a grid with one column in portrait and two otherwise, using
 * an adapter handed in through setAdapter. onCreateView returns an empty FrameLayout and fills it.
 * On a configuration change the fragment recomputes the span count and re-inflates into that same
 * frame, so the RecyclerView is rebuilt around the stored adapter.
 */
package de.valsania.android.biorhythm;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.valsania.android.R;

public class FragmentBioList extends Fragment {

    /**
     * After populateViewForOrientation this is the frame itself, because inflate with a root
     * attaches to that root and returns it.
     */
    protected View rootView;

    private AdapterBiorhythms adapter;
    private Context context;
    private int spanCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after onAttach, so context is already set. Landscape and any other non-portrait
        // orientation give 2 columns; portrait gives 1.
        spanCount = context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT ? 2 : 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frameLayout = new FrameLayout(getActivity());

        // The content is inflated into this container so it can be replaced on configuration changes.
        populateViewForOrientation(inflater, frameLayout);
        return frameLayout;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        spanCount = context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT ? 2 : 1;
        // This is the FrameLayout from onCreateView, which is emptied and refilled below.
        ViewGroup vg = (ViewGroup) getView();
        populateViewForOrientation(LayoutInflater.from(getActivity()), vg);
    }

    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup vg) {
        vg.removeAllViewsInLayout();
        rootView = inflater.inflate(R.layout.fragment_bio_list, vg);
        RecyclerView recyclerView = rootView.findViewById(R.id.bioRhythmElements);
        // A fresh GridLayoutManager picks up the current spanCount. The adapter must be set before
        // the view is built, or the list stays empty.
        recyclerView.setLayoutManager(new GridLayoutManager(context, spanCount));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public void setAdapter(AdapterBiorhythms adapter) {
        this.adapter = adapter;
    }
}
