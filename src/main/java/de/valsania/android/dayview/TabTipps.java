/*
 * Shows daily activity tips by category in a RecyclerView whose AdapterTexts is shared with an
 * ActivityPicker. setViewElements must run before setDay, because it creates the adapter, grid
 * layout and picker that setDay then fills with ratings for the day's moon phase and sign.
 * Toggling a favorite updates DailyTips' integer list and saves it as JSON in the default
 * SharedPreferences. Choosing a category in the picker swaps in its filtered items.
 * lastSelectedCategory is static, so the chosen category carries over between instances.
 */
package de.valsania.android.dayview;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import de.valsania.android.Constants;
import de.valsania.android.R;
import de.valsania.android.activities.ActivityMain;
import de.valsania.android.calculations.Enums;
import de.valsania.android.calculations.Functions;
import de.valsania.android.objects.ActivityPicker;
import de.valsania.android.objects.Day;

import java.util.ArrayList;

import org.joda.time.DateTime;

class TabTipps extends RelativeLayout {
    private Day day;
    private ActivityPicker activityPicker;
    private RecyclerView recyclerView;
    private AdapterTexts adapter;
    /**
     * Static and shared by all instances; it starts on the favorites category.
     */
    public static int lastSelectedCategory = ActivityPicker.FAVORITES;
    private DailyTips dailyTips;
    public TabTipps(Context context){
        super(context);
        createView();
    }

    public TabTipps(Context context, AttributeSet attrs) {
        super(context, attrs);
        createView();
    }

    public TabTipps(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createView();
    }

    public TabTipps(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        createView();
    }

    private void createView(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.tab_tipps, this, true);
        recyclerView = findViewById(R.id.cardCategories);
    }

    public void setViewElements(DateTime today) {
        // setDay replaces this instance, and the lambdas read the field when they run, so they
        // always use the latest one.
        dailyTips = new DailyTips(getContext());
        AdapterTexts.Callback callback = (item, position, isFavAdapter) -> {
            // The flag is flipped first, so the branch below tests the new state.
            item.setIsFavorite(!item.isFavorite());
            Gson gson = new Gson();
            SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
            if (item.isFavorite()) {
                dailyTips.getFavsAsIntegers().add(item.getActivityId());
            } else {
                dailyTips.removeFavsFromIntegerList(item.getActivityId());
                // While the favorites category is shown, an item that is no longer a favorite is
                // removed from the visible list right away.
                if(activityPicker.getLastSelectedCategory() == ActivityPicker.FAVORITES){
                    adapter.getItems().remove(item);
                    adapter.notifyDataSetChanged();
                }
            }
            String str_favs = gson.toJson(dailyTips.getFavsAsIntegers());
            prefs.putString(Enums.PREF_KEYS.FavoriteActivities.getKey(), str_favs).apply();
            // Example: in the favorites view with 0 saved favorites, noFavoritesSaved shows; with
            // 3 saved but 0 adapter items for today, noFavoritesToday shows instead.
            findViewById(R.id.noFavoritesSaved).setVisibility((isFavAdapter && dailyTips.getFavsAsIntegers().size() == 0)?VISIBLE:GONE);
            findViewById(R.id.noFavoritesToday).setVisibility((isFavAdapter && dailyTips.getFavsAsIntegers().size() > 0 && adapter.getItemCount() == 0)?VISIBLE:GONE);
        };

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Starts with an empty list; descriptions are shown only when the ShowDescription
        // preference, which falls back to its enum default, is on and the build is not LITE.
        adapter = new AdapterTexts(getContext(), new ArrayList<>(), ActivityMain.BACKGROUND, lastSelectedCategory == ActivityPicker.FAVORITES, callback, today,
                prefs.getBoolean(Enums.PREF_KEYS.ShowDescription.getKey(), (boolean)Enums.PREF_KEYS.ShowDescription.getDefaultValue()) && Constants.VERSION != Constants.TYPE.LITE);
        recyclerView.setAdapter(adapter);
        setLayoutManager();
        activityPicker = findViewById(R.id.activityPicker);
        activityPicker.setViewElements();
        activityPicker.setVisibilitySearchOption(View.GONE);
        activityPicker.setAdapter(adapter);
        // The lambda parameter shadows the static field, which is why the assignment names the
        // class explicitly.
        activityPicker.setCallback((lastSelectedCategory, filtered) -> {
            TabTipps.lastSelectedCategory = lastSelectedCategory;
            if(adapter != null) {
                adapter.setIsFavAdapter(lastSelectedCategory == ActivityPicker.FAVORITES);
                adapter.setItems(filtered);
                adapter.notifyDataSetChanged();
                findViewById(R.id.noFavoritesSaved).setVisibility((lastSelectedCategory == ActivityPicker.FAVORITES && dailyTips.getFavsAsIntegers().size() == 0)?VISIBLE:GONE);
                findViewById(R.id.noFavoritesToday).setVisibility((lastSelectedCategory == ActivityPicker.FAVORITES && dailyTips.getFavsAsIntegers().size() > 0 && adapter.getItemCount() == 0)?VISIBLE:GONE);
            }
        });
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the grid after rotation so the column count follows the new orientation.
        setLayoutManager();
    }

    private void setLayoutManager(){
        // Uses one column in portrait and two otherwise.
        int cols = 2;
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            cols = 1;
        final int columns = cols;
        GridLayoutManager manager = new GridLayoutManager(getContext(), columns);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Headers span every column so each category starts a new row, while text items
                // take a single cell.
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

    public void setDay(Day day){
        this.day = day;

        // LITE builds hide the favorites button, and a stored FAVORITES category is moved to
        // HAIRCARE because favorites cannot be reached there.
        if(Constants.VERSION == Constants.TYPE.LITE){
            activityPicker.setVisibilityFavoriteButton(View.GONE);
            if(lastSelectedCategory == ActivityPicker.FAVORITES) lastSelectedCategory = ActivityPicker.HAIRCARE;
        }
        dailyTips = new DailyTips(getContext());
        activityPicker.setDayData(day.geteMoonPhaseNow().getId(), day.geteSignNow().getId());
        activityPicker.setLastSelectedCategory(lastSelectedCategory);

        // The dark and light themes use a background resource chosen by the sign's element; every
        // other theme uses one fixed background color.
        int backgroundColor = (Constants.THEME != Enums.Themes.dark && Constants.THEME != Enums.Themes.light )? Functions.getBackroundColor(getContext()):Functions.getBackgroundResource(getContext(), day.geteSignNow().getSignElement());

        adapter.setDatetime(day.getToday());
        adapter.setBackground(backgroundColor);
        adapter.setIsFavAdapter(lastSelectedCategory == ActivityPicker.FAVORITES);
        // Loads the activities of the chosen category rated for this day's moon-phase id and sign
        // id.
        adapter.setItems(dailyTips.getCategoryActivitiesWithRating(getContext(), day.geteMoonPhaseNow().getId(), day.geteSignNow().getId(), lastSelectedCategory));
        adapter.notifyDataSetChanged();
        findViewById(R.id.noFavoritesSaved).setVisibility((lastSelectedCategory == ActivityPicker.FAVORITES && dailyTips.getFavsAsIntegers().size() == 0)?VISIBLE:GONE);
        findViewById(R.id.noFavoritesToday).setVisibility((lastSelectedCategory == ActivityPicker.FAVORITES && dailyTips.getFavsAsIntegers().size() > 0 && adapter.getItemCount() == 0)?VISIBLE:GONE);
    }

}
