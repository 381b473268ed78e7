/*
 * Builds the list of info topics. For each Keys.Groups constant in order, it adds an entry with
 * the group title, followed by every Keys.Items constant of that group in enum order. The mixed
 * list is shown in a vertical RecyclerView through AdapterDefaultItem. The fragment keeps its own
 * FrameLayout as the root, so a configuration change can apply the language again and rebuild the
 * list in place with the new titles.
 */
package de.valsania.android.info;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.valsania.android.R;
import de.valsania.android.activities.Start;
import de.valsania.android.calculations.LanguageHelper;
import de.valsania.android.objects.AdapterDefaultItem;
import de.valsania.android.objects.DefaultItem;

import java.util.LinkedList;

/**
 * Fragment that lists the info topics, grouped under their group titles.
 */
public class FragmentInfo extends Fragment {

    /**
     * Host context, set in onAttach and again from getActivity in onCreate. It is used for the
     * root view, the layout manager and the adapter.
     */
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // When getActivity returns no host, the fragment starts the Start activity instead of
        // continuing.
        if (context == null) {
            Intent intent = new Intent(getActivity(), Start.class);
            startActivity(intent);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // This FrameLayout stays the fragment's root, so onConfigurationChanged can cast
        // requireView() to ViewGroup and refill it.
        final FrameLayout view = new FrameLayout(this.context);
        populateViewForOrientation(inflater, view);
        return view;
    }

    private void populateViewForOrientation(final LayoutInflater inflater, final ViewGroup view) {
        // Removes the previously inflated list so rebuilding does not stack two copies.
        view.removeAllViewsInLayout();
        final View subView = inflater.inflate(R.layout.simple_view, view);

        LinkedList<DefaultItem> list = new LinkedList<>();

        // Every item is checked once per group, so the work is the number of groups times the
        // number of items. An item whose group is null never matches and is not listed.
        for(Keys.Groups group : Keys.Groups.values()) {
            // The group entry is built from the title string alone, translated in the current
            // language.
            list.add(new DefaultItem(getString(group.getTitle())));
            for(Keys.Items item : Keys.Items.values())
                if(item.getGroup() == group)
                    list.add(new ItemInfo(item));
        }

        final RecyclerView recyclerView = subView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter receives both the group entries and the ItemInfo entries in the order they
        // were added.
        recyclerView.setAdapter(new AdapterDefaultItem(context, list));
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onConfigurationChanged(Configuration customConfig) {
        super.onConfigurationChanged(customConfig);
        Configuration config = new LanguageHelper().setLanguage(context);
        getResources().updateConfiguration(config, null);
        // Applies the language first so getString for the group titles returns the newly selected
        // language.
        populateViewForOrientation(LayoutInflater.from(context), (ViewGroup) requireView());
    }
}
