/*
 * Builds the settings tab: a RecyclerView of group headers and ItemSettings rows read from
 * Constants.settingItems, each row carrying its key's stored value. Each inner list holds a header
 * string id followed by setting string ids, which Keys maps to keys. The list sits inside a
 * FrameLayout, which is emptied and refilled after a configuration change once the language is
 * re-applied. onItemClick opens the info detail activity with the clicked position.
 */
package de.valsania.android.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.valsania.android.Constants;
import de.valsania.android.R;
import de.valsania.android.activities.ActivityMain;
import de.valsania.android.activities.Start;
import de.valsania.android.calculations.LanguageHelper;
import de.valsania.android.info.ActivityInfoDetail;
import de.valsania.android.objects.AdapterDefaultItem;
import de.valsania.android.objects.DefaultItem;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Preferences Fragment of Bottom Navigation Bar
 *
 */

public class FragmentSettings extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Assigned in onAttach and again in onCreate. onCreateView and the item builders use it.
     */
    private Context context;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();
        // With no host activity the fragment starts the Start activity instead.
        if(context == null) {
            Intent startIntent = new Intent(getActivity(), Start.class);
            startActivity(startIntent);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The FrameLayout stays the fragment's root, so populateViewForOrientation can swap its
        // content without replacing the view returned here.
        FrameLayout container_frameLayout = new FrameLayout(context);
        populateViewForOrientation(inflater, container_frameLayout);
        return container_frameLayout;
    }

    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup){
        // Clears any earlier inflation. Otherwise a configuration change would add a second
        // simple_view next to the first.
        viewGroup.removeAllViewsInLayout();
        // Inflate recyclerview
        RecyclerView mListView = inflater.inflate(R.layout.simple_view, viewGroup).findViewById(R.id.recyclerView);

        // Layout Manager
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        mListView.setLayoutManager(mLayoutManager);

        // Adapter für RecyclerView setzen
        AdapterDefaultItem mAdapter = new AdapterDefaultItem(context, getSettingsItems());
        mListView.setAdapter(mAdapter); // set adapter on recyclerview
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Configuration config = new LanguageHelper().setLanguage(context);
        getResources().updateConfiguration(config,null);

        // requireView returns the FrameLayout created in onCreateView, which is refilled in place.
        populateViewForOrientation(LayoutInflater.from(context), (ViewGroup)requireView());
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent(context, ActivityInfoDetail.class);
        // The extra is the list position, not a settings key.
        intent.putExtra("settings_detail", i);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.putExtra("background", ActivityMain.BACKGROUND);
        startActivity(intent);
    }

    private LinkedList<DefaultItem> getSettingsItems(){

        // Refreshes Constants.settingItems before it is read below.
        Constants.buildSettingItems();

        LinkedList<DefaultItem> items = new LinkedList<>();

        for(ArrayList<Integer> array : Constants.settingItems){
            int arraySize = array.size();
            for(int i=0; i < arraySize; i++){
                // Index 0 of each group is the header text id. For example, [headerId, a, b]
                // yields one header followed by two setting rows.
                if(i==0){
                    items.add(new DefaultItem(getString(array.get(i))));
                }
                else {
                    Keys.KEY key = Keys.getKeyByValue(array.get(i));
                    ItemSettings item = new ItemSettings(key, array.get(i), getDefaultSettingOf(key), key.getIcon());
                    items.add(item);
                }
            }
        }

        return items;
    }

    /**
     * Returns the stored value in the type the key declares. location gives a double[] of lat and
     * lng, defaulting to 0. Booleans default to true only for sorting. Otherwise it returns a
     * float or an int (default 0), a String (null when unset), or null.
     */
    private Object getDefaultSettingOf(Keys.KEY key) {

        SharedPreferences prefs  = PreferenceManager.getDefaultSharedPreferences(context);

        switch (key.getDatatype()){

            case tPoint:
                double[] coordinates = new double[2];
                // tPoint keys other than location return null.
                if(key == Keys.KEY.location) {
                    coordinates[0] = prefs.getFloat("lat", 0);
                    coordinates[1] = prefs.getFloat("lng", 0);
                    return coordinates;
                }
                return null;

            case tBoolean:
                return prefs.getBoolean(key.getPrefKey(), key == Keys.KEY.sorting);

            case tDouble:
                return prefs.getFloat(key.getPrefKey(), 0);

            case tInteger:
                // getInt throws ClassCastException when the stored value has another type. That
                // case is shown as 0.
                try{
                    return prefs.getInt(key.getPrefKey(), 0);
                }
                catch (ClassCastException cce){
                    return 0;
                }

            case tString:
                return prefs.getString(key.getPrefKey(), null);

            default:
                return null;
        }
    }

    @Override
    public void onAttach(@NonNull Context c) {
        super.onAttach(c);
        // Records the host context as soon as the fragment is attached, before onCreate.
        context = c;
    }
}
