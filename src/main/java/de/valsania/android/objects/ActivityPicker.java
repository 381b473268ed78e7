/*
 * Category picker built on a LinearLayout: eight buttons and a search field choose which ItemText
 * activities are loaded from DailyTips, pushed into a shared AdapterActivitiesParent and reported
 * to a Callback. A button click, or setLastSelectedCategory, runs onClick, which calls setValues
 * to load the list, refresh the adapter and headline and notify the callback, then setBtnActive to
 * underline the chosen button. setViewElements must run once the child views exist. setDayData,
 * setAdapter, setCallback and setShowActivitiesWithRating only take effect at the next selection.
 * Typing filters the full activity list straight into the adapter without notifying the callback.
 */
package de.valsania.android.objects;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import de.valsania.android.R;
import de.valsania.android.calculations.Enums;
import de.valsania.android.dayview.DailyTips;
import de.valsania.android.dayview.ItemText;

import java.util.ArrayList;

public class ActivityPicker extends LinearLayout implements View.OnClickListener {

    /**
     * Button ids in layout order; an index here is not a category constant, and the mapping to
     * categories lives in onClick and setLastSelectedCategory.
     */
    private int[] buttons;             // array with all buttons
    private TextView txtCategory;      // headline for the selected category
    private Callback callback;          // to inform the calling class
    private AdapterActivitiesParent adapter;
    /**
     * Read from preferences in setViewElements; when true, mFirebaseAnalytics is set and each
     * category click logs a select-content event, otherwise it stays null and nothing is logged.
     */
    private boolean privacy;
    private FirebaseAnalytics mFirebaseAnalytics;     // for FirebaseAnalytics tracking

    /**
     * Category ids handed to DailyTips, the adapter and the Callback; the callback also receives
     * -1 after the search is cleared.
     */
    public static final int FAVORITES = 0, HAIRCARE = 1, BODYCARE = 2, NUTRITION = 3, HEALTH = 4,
            GARDEN = 5, HOUSEHOLD = 6, DIY = 7;
    private int lastSelectedCategory = FAVORITES;
    private EditText search;

    /**
     * Full activity list for the search; filled lazily on the first search of two or more
     * characters, and reloaded whenever favorites are built without ratings.
     */
    private ArrayList<ItemText> allActivities = new ArrayList<>();
    /**
     * Replaced by a new instance on every setValues call; the search reads it, so a category must
     * have been selected before a search can load activities.
     */
    private DailyTips dailyTipps;
    private int moonPhaseID;
    private int zodiacID;
    /**
     * The list last shown and sent to the callback; the favorites branch without ratings clears
     * and refills this same object, so a list handed out earlier changes with it.
     */
    private ArrayList<ItemText> activities = new ArrayList<>();
    /**
     * Defaults to true; when false, favorites are filtered locally from all activities and other
     * categories load without moon phase and zodiac.
     */
    private boolean showActivitiesWithRating = true;

    public ActivityPicker(Context context) {
        super(context);
    }

    public ActivityPicker(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ActivityPicker(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ActivityPicker(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Define the XML elements (i.e. Views).
     */
    public void setViewElements() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        privacy = sharedPrefs.getBoolean(Enums.PREF_KEYS.Privacy.getKey(), (Boolean) Enums.PREF_KEYS.Privacy.getDefaultValue());
        mFirebaseAnalytics = privacy ? FirebaseAnalytics.getInstance(getContext()) : null;
        buttons = new int[]{
        /* 0 */ R.id.btnCatHaircare, R.id.btnCatBodycare, R.id.btnCatHousehold, R.id.btnCatHealth,
        /* 4 */ R.id.btnCatNutrition, R.id.btnCatGarden, R.id.btnCatDIY, R.id.btnFavorites};
        for (int button : buttons) findViewById(button).setOnClickListener(this);
        txtCategory = findViewById(R.id.category);

        search = findViewById(R.id.search);
        search.addTextChangedListener(searchTextWatcher);
        search.clearFocus();

        // hide softkeypad
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(search.getWindowToken(), 0);     // hide keyboard

        // Clearing sets empty text, which the watcher ignores, then selects HAIRCARE: setValues
        // reports (HAIRCARE, list) to the callback and this line reports (-1, same list) right
        // after, so the callback fires twice.
        findViewById(R.id.btn_delete).setOnClickListener(view -> {
            search.setText("");
            setLastSelectedCategory(HAIRCARE);
            if (callback != null) callback.onButtonClick(-1, activities);
        });
    }

    /**
     * Filters all activities by the search text (at least two characters).
     */
    private final TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        // Filters case-insensitively by headline and writes straight into the adapter; for the
        // text "ro" an item headlined "Garden Roses" matches, while one character or empty text
        // leaves the shown list unchanged. Neither lastSelectedCategory nor the callback is
        // touched.
        @Override
        public void afterTextChanged(Editable editable) {
            String search = editable.toString().toLowerCase();
            if (search.length() > 1) {
                // Loads all activities once on first use through dailyTipps; if that load returns
                // an empty list it is tried again on each later change.
                if (allActivities.size() == 0) setAllActivities();
                ArrayList<ItemText> filteredActivities = new ArrayList<>();
                for (ItemText item : allActivities) {
                    if (item.getHeadline().toLowerCase().contains(search)) {
                        filteredActivities.add(item);
                    }
                }
                // Needs setAdapter to have been called before any text of two or more characters
                // is entered.
                adapter.setItems(filteredActivities);
                adapter.notifyDataSetChanged();
            }
        }
    };

    private void setAllActivities() {
        allActivities = dailyTipps.getAllActivities(getContext());
    }

    /**
     * Button click in the list. Set color for selection to show the current category and
     * update the list with the activities of the current category.
     * @param view  the current view element
     */
    @Override
    public void onClick(View view) {
        // Maps the clicked button to its category, lets setValues load and report the list, logs
        // the choice when privacy is true, then underlines the button; setLastSelectedCategory
        // calls this too, so programmatic selections are logged as well.
        int id = view.getId();
        // Only filled and sent when privacy is true; the item id is the same for every category
        // and the item name is the category label.
        Bundle bundle = new Bundle();
        if (id == R.id.btnCatHaircare) {
            setValues(HAIRCARE);
            if (privacy) {
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Tipps");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Haarpflege");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }
        } else if (id == R.id.btnCatBodycare) {
            setValues(BODYCARE);
            if (privacy) {
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Tipps");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Körperpflege");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }
        } else if (id == R.id.btnCatHousehold) {
            setValues(HOUSEHOLD);
            if (privacy) {
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Tipps");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Haushalt");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }
        } else if (id == R.id.btnCatHealth) {
            setValues(HEALTH);
            if (privacy) {
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Tipps");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Gesundheit");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }
        } else if (id == R.id.btnCatNutrition) {
            setValues(NUTRITION);
            if (privacy) {
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Tipps");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Ernährung");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }
        } else if (id == R.id.btnCatGarden) {
            setValues(GARDEN);
            if (privacy) {
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Tipps");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Garten");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }
        } else if (id == R.id.btnCatDIY) {
            setValues(DIY);
            if (privacy) {
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Tipps");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Heimwerken");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }
        } else if (id == R.id.btnFavorites) {
            setValues(FAVORITES);
            if (privacy) {
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Tipps");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Favoriten");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }
        }
        setBtnActive(id);
    }

    /**
     * Loads the list for catID: with ratings, it asks DailyTips for rated activities of the
     * current moonPhaseID and zodiacID; without ratings, favorites are picked from all activities
     * by isFavorite and other categories are loaded plainly. The adapter, the headline and the
     * callback are then updated in that order.
     */
    private void setValues(int catID) {
        lastSelectedCategory = catID;
        dailyTipps = new DailyTips(getContext());
        if (showActivitiesWithRating) {
            activities = dailyTipps.getCategoryActivitiesWithRating(getContext(), moonPhaseID, zodiacID, catID);
        } else if (catID == FAVORITES) {
            allActivities = dailyTipps.getAllActivities(getContext());
            activities.clear();
            for (ItemText item : allActivities) {
                if (item.isFavorite()) {
                    activities.add(item);
                }
            }
        } else activities = dailyTipps.getCategoriesActivities(getContext(), catID);
        // The adapter is optional here; when set, it receives the category and the items before it
        // is told to redraw.
        if (adapter != null) {
            adapter.setSelectedCategory(catID);
            adapter.setItems(activities);
            adapter.notifyDataSetChanged();
        }
        // The headline is taken from the first item's category, or is empty when the list is
        // empty; favorites span categories, so their headline is replaced by the favorites string.
        txtCategory.setText(activities.size() > 0 ? activities.get(0).getCategory() : "");
        if (catID == FAVORITES) {
            txtCategory.setText(R.string.favorites);
        }

        if (callback != null) callback.onButtonClick(catID, activities);
    }

    /**
     * Set selected category button active and all others not active.
     * @param btnID current button
     */
    private void setBtnActive(int btnID) {
        // Clears the background of all eight buttons before underlining the chosen one, so only
        // the chosen one stays marked.
        for (int button : buttons) findViewById(button).setBackgroundResource(0);
        findViewById(btnID).setBackgroundResource(R.drawable.border_bottom);
    }

    /**
     * Only stores the values; the shown list changes at the next selection, not here.
     */
    public void setDayData(int moonPhaseID, int zodiacID) {
        this.moonPhaseID = moonPhaseID;
        this.zodiacID = zodiacID;
    }

    /**
     * The integer value of the last selected category.
     * @return the integer value of the last selected category
     */
    public int getLastSelectedCategory() {
        return lastSelectedCategory;
    }

    /**
     * Set last selected category. Trigger button click.
     * @param lastSelectedCategory the integer value of the last selected category
     */
    public void setLastSelectedCategory(int lastSelectedCategory) {
        // Any value other than the seven categories named below falls to haircare, and setValues
        // then overwrites the field, so passing 9 leaves lastSelectedCategory at HAIRCARE (1).
        this.lastSelectedCategory = lastSelectedCategory;
        if (lastSelectedCategory != FAVORITES) {
            switch (lastSelectedCategory) {
                case BODYCARE: onClick(findViewById(R.id.btnCatBodycare)); break;
                case HOUSEHOLD: onClick(findViewById(R.id.btnCatHousehold)); break;
                case HEALTH: onClick(findViewById(R.id.btnCatHealth)); break;
                case NUTRITION: onClick(findViewById(R.id.btnCatNutrition)); break;
                case GARDEN: onClick(findViewById(R.id.btnCatGarden)); break;
                case DIY: onClick(findViewById(R.id.btnCatDIY)); break;
                default: onClick(findViewById(R.id.btnCatHaircare)); break;
            }
        } else onClick(findViewById(R.id.btnFavorites));
    }

    /**
     * Shows or hides the favorites button together with the lastDivider view.
     */
    public void setVisibilityFavoriteButton(int visibility) {
        findViewById(R.id.lastDivider).setVisibility(visibility);
        findViewById(R.id.btnFavorites).setVisibility(visibility);
    }

    public void setVisibilitySearchOption(int visibility) {
        findViewById(R.id.searchOption).setVisibility(visibility);
    }

    /**
     * Implement this interface at the calling class.
     */
    public interface Callback {
        /**
         * Let the caller know which button is clicked.
         * @param catID the selected category, or -1 after the search was cleared
         * @param activities the activities for the chosen category
         */
        void onButtonClick(int catID, ArrayList<ItemText> activities);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }


    /**
     * The adapter is shared, not copied: setValues and the search write items into it and call
     * notifyDataSetChanged.
     */
    public void setAdapter(AdapterActivitiesParent adapter) {
        this.adapter = adapter;
    }

    /**
     * Read at the next setValues call; the current list is not reloaded.
     */
    public void setShowActivitiesWithRating(boolean showActivitiesWithRating) {
        this.showActivitiesWithRating = showActivitiesWithRating;
    }

    /**
     * Detaches the watcher while setting the text, so the field shows searchText without filtering
     * the list; needs setViewElements to have run first.
     */
    public void setSearchText(String searchText) {
        search.removeTextChangedListener(searchTextWatcher);
        search.setText(searchText);
        search.addTextChangedListener(searchTextWatcher);
    }

}
