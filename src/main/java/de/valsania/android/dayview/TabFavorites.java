/*
 * A layout that inflates tab_favorites and shows the user's favourite activities in a RecyclerView
 * through an AdapterTexts. Calls must come in order: setViewElements creates the adapter, then
 * setDay fills it and creates the DailyTips instance that the tap callback uses. Tapping an item
 * flips its favourite flag and updates the DailyTips id list. An unfavourited item is also removed
 * from the shown list. After every tap the whole id list is written to default shared preferences
 * as JSON. The grid has two columns in landscape and one otherwise, and it is rebuilt on each
 * configuration change.
 */
package de.valsania.android.dayview;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import de.valsania.android.Constants;
import de.valsania.android.R;
import de.valsania.android.activities.ActivityMain;
import de.valsania.android.calculations.Enums;
import de.valsania.android.calculations.Functions;
import de.valsania.android.objects.Day;

import java.util.ArrayList;

import org.joda.time.DateTime;

class TabFavorites extends RelativeLayout {
    private RecyclerView recyclerView;
    private Day day;
    private AdapterTexts adapter;
    private DailyTips dailyTips;

    public TabFavorites(Context context) {
		super(context);
		createView();
	}

	public TabFavorites(Context context, AttributeSet attrs) {
		super(context, attrs);
		createView();
	}

	public TabFavorites(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		createView();
	}

    public TabFavorites(Context context, AttributeSet attrs,
                        int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		createView();
	}

    /**
     * Every constructor calls this. It inflates the layout with this view as the attached root,
     * then keeps the RecyclerView that setViewElements and setLayoutManager configure.
     */
    private void createView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.tab_favorites, this, true);
        recyclerView = findViewById(R.id.cardCategories);

    }

    public void setViewElements(DateTime datetime) {
        AdapterTexts.Callback callback = new AdapterTexts.Callback() {
            @Override
            public void onItemClick(ItemText item, int position, boolean isFavAdapter)  {
                // The flag is flipped first because the branch below reads the new value to decide
                // whether the activity id is added or removed.
                item.setIsFavorite(!item.isFavorite());

                Gson gson = new Gson();
                SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();

                if (item.isFavorite()) {
                    dailyTips.getFavsAsIntegers().add(item.getActivityId());
                } else {
                    dailyTips.removeFavsFromIntegerList(item.getActivityId());
                    // Removing the item makes it leave this tab at once, since the tab lists only
                    // favourites.
                    adapter.getItems().remove(item);
                    adapter.notifyDataSetChanged();
                }
                // The full list is serialised on each tap, so the stored preference matches
                // dailyTips after every change.
                String str = gson.toJson(dailyTips.getFavsAsIntegers());
                prefs.putString(Enums.PREF_KEYS.FavoriteActivities.getKey(), str).apply();
            }
        };

        boolean showDescription = true;
        // The adapter starts with an empty list; setDay later supplies the items, date and
        // background.
        adapter = new AdapterTexts(getContext(), new ArrayList<ItemText>(),
                ActivityMain.BACKGROUND, true, callback, datetime,
                showDescription);
		recyclerView.setAdapter(adapter);
		setLayoutManager();
	}

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setLayoutManager();
    }

	/**
	 * A new GridLayoutManager is built on each call, because the column count depends on the
	 * current orientation.
	 */
	private void setLayoutManager() {
		int orientation = getResources().getConfiguration().orientation;
		final int columns;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			columns = 2;
		} else {
			columns = 1;
		}
		GridLayoutManager manager = new GridLayoutManager(getContext(), columns);
		manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// Headers span every column, which is 2 in landscape and 1 in portrait, so a
				// category title gets its own row. Text rows take one cell, so in landscape two
				// cards sit side by side.
				switch (adapter.getItemViewType(position)) {
                    case Item.TYPE_HEADER:
						return columns;
					case Item.TYPE_TEXT:
						return 1;
					default:
						return -1;
				}
			}
		});

        recyclerView.setLayoutManager(manager);
	}

    public Day getDay() {
        return day;
    }

    public void setDay(Day day) {
        this.day = day;

        // A fresh DailyTips is created on each call. The tap callback reads and updates this
        // instance.
        dailyTips = new DailyTips(getContext());

        int background;
        // Only the dark and light themes use an image that depends on the current sign's element.
        // Every other theme uses a plain background colour.
        if (Constants.THEME == Enums.Themes.dark || Constants.THEME == Enums.Themes.light) {
            background = Functions.getBackgroundResource(getContext(), day.geteSignNow().getSignElement());
        } else {
            background = Functions.getBackroundColor(getContext());
        }
        adapter.setDatetime(day.getToday());
        adapter.setBackground(background);
        // The favourites are loaded together with a rating for the day's current moon phase id and
        // sign id.
        adapter.setItems(dailyTips.getFavoritesWithRating(getContext(),
                day.geteMoonPhaseNow().getId(), day.geteSignNow().getId()));
        adapter.notifyDataSetChanged();
    }
}
