/*
 * Loads activity lists for the day view from the app's SQLite database and marks which ones are
 * favourites. Favourite ids are stored as a JSON integer list in the default preferences and
 * cached in favsAsIntegers at construction. isActivityFavorite checks each loaded row against that
 * cache, and only getFavoritesWithRating reloads it first. Rated queries keep a row only when its
 * matchdata bit mask overlaps both the moon phase id and the sign id. Each list is sorted by
 * headline and then, if the Sorting preference is on (default true), grouped by rating ordinal.
 */
package de.valsania.android.dayview;

import static de.valsania.android.activities.ActivityMain.LANG;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.valsania.android.R;
import de.valsania.android.calculations.DataBase;
import de.valsania.android.calculations.Enums;
import de.valsania.android.calculations.Enums.PREF_KEYS;
import de.valsania.android.calculations.Enums.RATING;
import de.valsania.android.objects.ActivityPicker;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;

public class DailyTips {

    private final SharedPreferences prefs;

    /**
     * Shared by all queries through isActivityFavorite. getFavsAsIntegers hands out this same
     * list, so callers who edit it change later favourite checks.
     */
    private ArrayList<Integer> favsAsIntegers;

    public DailyTips(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        favsAsIntegers = getFavsFromPreferences();
    }


    /**
     * Returns an empty list when the preference is missing or empty. Otherwise it parses the
     * stored JSON, so a stored [3,7] yields ids 3 and 7.
     */
    private ArrayList<Integer> getFavsFromPreferences() {
        Gson gson = new Gson();
        Type token;
        String favsJson = prefs.getString(Enums.PREF_KEYS.FavoriteActivities.getKey(), "");
        if(favsJson.equalsIgnoreCase("")) {
            return new ArrayList<>();
        }
        else {
            token = new TypeToken<ArrayList<Integer>>() {
            }.getType();
            return gson.fromJson(favsJson, token);
        }
    }

    /**
     * Category 0 means favourites and is handed on. An item is kept only if matchdata shares a bit
     * with both the moon phase id and the sign id. For example, matchdata 18 with moon phase 2 and
     * sign 16 is kept, but with sign 32 it is dropped.
     */
    public ArrayList<ItemText> getCategoryActivitiesWithRating(Context context, int moonPhaseId, int signId, int category) {
        //spezielle Kategorie Favoriten
        if(category == ActivityPicker.FAVORITES) {
            return getFavoritesWithRating(context, moonPhaseId, signId);
        }

        // Joins rating texts, ratings and match masks to activity and category titles. All three
        // tables are restricted to the current language code in upper case and to the requested
        // category.
        String sql = "" +
                "SELECT ar.textdata AS description, a.titledata AS activity, ar.rating, ar.matchdata, ar.idactivities AS activityid," +
                "c.titledata AS categorytitle FROM activitiesrating ar " +
                "LEFT JOIN activities a ON (ar.idactivities = a._id) " +
                "JOIN activitycategories c ON (a.category = c._id) " +
                "WHERE ar.language = '" + LANG.getAbbrev().toUpperCase() + "' " +
                "AND a.language = '" + LANG.getAbbrev().toUpperCase() + "' " +
                "AND c.language = '" + LANG.getAbbrev().toUpperCase() + "' " +
                "AND a.category = '" + category + "'";

        SQLiteDatabase db = DataBase.getInstance(context).getReadableDatabase();
        Cursor crs = db.rawQuery(sql, null);
        int matchData, activityId;
        boolean isFavorite;
        ArrayList<ItemText> array = new ArrayList<>();

        // An empty cursor skips the loop, and the method returns an empty list.
        if(crs.moveToFirst()) {
            do {
                matchData = crs.getInt(crs.getColumnIndexOrThrow("matchdata"));
                //für Tag und Nacht!!!
                if((matchData & moonPhaseId) !=0 && (matchData & signId) !=0) {
                    activityId = crs.getInt(crs.getColumnIndexOrThrow("activityid"));
                    // Uses the cached favourite ids, which this method does not reload.
                    isFavorite = isActivityFavorite(activityId);

                    // Stored ratings are 1-based: a rating of 1 maps to the first RATING constant,
                    // and 2 maps to the second.
                    array.add(new ItemText(crs.getString(crs.getColumnIndexOrThrow("activity")),
                            crs.getString(crs.getColumnIndexOrThrow("description")),
                            RATING.values()[crs.getInt(crs.getColumnIndexOrThrow("rating")) - 1], activityId, isFavorite,
                            crs.getString(crs.getColumnIndexOrThrow("categorytitle")))
                    );
                }
            }
            while (crs.moveToNext());
        }
        crs.close();
        //sortieren nach Überschrift
        array.sort(Comparator.comparing(ItemText::getHeadline));
        //dann optionales Sortieren
        if(prefs.getBoolean(PREF_KEYS.Sorting.getKey(), true)) {
            // List.sort is stable, so after this second pass items stay alphabetical within each
            // rating group. For example, two first-rated items A and B keep the order A, B, ahead
            // of every second-rated item.
            array.sort(Comparator.comparingInt(i -> i.getRating().ordinal()));
        }
        return array;
    }

    public ArrayList<ItemText> getFavoritesWithRating(Context context, int moonPhaseId, int signId) {
        SQLiteDatabase db;
        Cursor crs;
        String sql = "";

        // Reloads favourite ids from preferences first, so favourites saved since construction are
        // included. Later isActivityFavorite calls also use this fresh list.
        favsAsIntegers = getFavsFromPreferences();

        // There is no category filter here: every rated activity in the current language is read,
        // and the favourite check below narrows the result.
        sql = "" +
                "SELECT ar.textdata AS description, a.titledata AS activity, a.category AS categoryid, ar.rating, ar.matchdata, ar.idactivities AS activityid " +
                "FROM activitiesrating ar " +
                "LEFT JOIN activities a ON (ar.idactivities = a._id) " +
                "JOIN activitycategories c ON (categoryID = c._id) " +
                "WHERE ar.language = '" + LANG.getAbbrev().toUpperCase() + "' " +
                "AND a.language = '" + LANG.getAbbrev().toUpperCase() + "' " +
                "AND c.language = '" + LANG.getAbbrev().toUpperCase() + "'";

        db = DataBase.getInstance(context).getReadableDatabase();
        crs = db.rawQuery(sql, null);
        ArrayList<ItemText> array = new ArrayList<>();
        int matchData, activityId;
        if(crs.moveToFirst()) {
            do {
                // A moon phase id or sign id of 0 can never pass the mask test, which gives an
                // empty list.
                matchData = crs.getInt(crs.getColumnIndexOrThrow("matchdata"));
                //für Tag und Nacht!!!
                if((matchData & moonPhaseId) !=0 && (matchData & signId) !=0) {
                    activityId = crs.getInt(crs.getColumnIndexOrThrow("activityid"));
                    if(isActivityFavorite(activityId)) {
                        // The category title is replaced by the localised favourites label.
                        // isFavorite is fixed to true because the check above has passed.
                        array.add(new ItemText(crs.getString(crs.getColumnIndexOrThrow("activity")),
                                crs.getString(crs.getColumnIndexOrThrow("description")),
                                RATING.values()[crs.getInt(crs.getColumnIndexOrThrow("rating")) - 1], activityId, true,
                                context.getString(R.string.favorites))
                        );
                    }
                }
            }
            while (crs.moveToNext());
        }
        crs.close();
        //sortieren nach Überschrift
        array.sort(Comparator.comparing(ItemText::getHeadline));
        //dann optionales sortieren
        if(prefs.getBoolean(PREF_KEYS.Sorting.getKey(), true)) {
            array.sort(Comparator.comparingInt(i -> i.getRating().ordinal()));
        }
        return array;
    }



    public ArrayList<ItemText> getAllActivities(Context context) {
        // Reads every activity in the current language with no rating text, so each item gets a
        // null description and RATING.None.
        String sql = "SELECT a._id AS activityid, a.titledata AS activity, " +
                "c.titledata AS categorytitle, a.category AS categoryid " +
                "FROM activities a " +
                "JOIN activitycategories c ON (a.category = c._id) AND a.language = '" + LANG.getAbbrev().toUpperCase() + "' " +
                "AND c.language = '" + LANG.getAbbrev().toUpperCase() + "'";

        SQLiteDatabase db = DataBase.getInstance(context).getReadableDatabase();
        Cursor crs = db.rawQuery(sql, null);
        ArrayList<ItemText> array = new ArrayList<>();

        int activityId;
        // Sorting happens only inside this branch; with no rows, the empty list is returned as it
        // is.
        if(crs.moveToFirst()) {
            do {
                activityId = crs.getInt(crs.getColumnIndexOrThrow("activityid"));
                array.add(new ItemText(crs.getString(crs.getColumnIndexOrThrow("activity")),
                        null, RATING.None,
                        activityId, isActivityFavorite(activityId),
                        crs.getString(crs.getColumnIndexOrThrow("categorytitle")))
                );
            }
            while (crs.moveToNext());
            //sortieren nach Überschrift
            array.sort(Comparator.comparing(ItemText::getHeadline));
            //dann optionales sortieren
            if(prefs.getBoolean(PREF_KEYS.Sorting.getKey(), true)) {
                array.sort(Comparator.comparingInt(i -> i.getRating().ordinal()));
            }
        }
        crs.close();

        return array;
    }

    public ArrayList<ItemText> getCategoriesActivities(Context context, int categoryID) {
        // Works like getAllActivities but is limited to one category id.
        String sql = "SELECT a._id AS activityid, a.titledata AS activity, " +
                "c.titledata AS categorytitle, a.category AS categoryid " +
                "FROM activities a " +
                "JOIN activitycategories c ON (a.category = c._id) " +
                "AND a.language = '" + LANG.getAbbrev().toUpperCase() + "' " +
                "AND c.language = '" + LANG.getAbbrev().toUpperCase() + "' " +
                "AND a.category = '" + categoryID + "'";

        SQLiteDatabase db = DataBase.getInstance(context).getReadableDatabase();
        Cursor crs = db.rawQuery(sql, null);
        ArrayList<ItemText> array = new ArrayList<>();

        int activityId;
        if(crs.moveToFirst()) {
            do {
                activityId = crs.getInt(crs.getColumnIndexOrThrow("activityid"));
                array.add(new ItemText(crs.getString(crs.getColumnIndexOrThrow("activity")),
                        null, RATING.None,
                        activityId, isActivityFavorite(activityId),
                        crs.getString(crs.getColumnIndexOrThrow("categorytitle")))
                );
            }
            while (crs.moveToNext());
            //sortieren nach Überschrift
            array.sort(Comparator.comparing(ItemText::getHeadline));
            //dann optionales sortieren
            if(prefs.getBoolean(PREF_KEYS.Sorting.getKey(), true)) {
                array.sort(Comparator.comparingInt(i -> i.getRating().ordinal()));
            }
        }
        crs.close();

        return array;
    }



    /**
     * A linear search of the cached list: an id counts as a favourite only while it is present
     * there.
     */
    private boolean isActivityFavorite(int id) {
        return favsAsIntegers.contains(id);
    }

    public ArrayList<Integer> getFavsAsIntegers() {
        return favsAsIntegers;
    }

    /**
     * Removes only the first matching id from the in-memory list, by index, and then stops. The
     * stored preference is not touched, and any duplicates of the id remain.
     */
    public void removeFavsFromIntegerList(int idActivity) {
        int size = favsAsIntegers.size();
        for(int i=0; i<size; i++) {
            if(favsAsIntegers.get(i) == idActivity) {
                favsAsIntegers.remove(i);
                return;
            }
        }
    }
}
