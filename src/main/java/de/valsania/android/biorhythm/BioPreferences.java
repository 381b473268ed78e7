/*
 * Keeps the user's biorhythm entries as one Gson JSON array under the key "biorhythm" in the
 * private "biorhythms" preferences file, with a running id counter under "biorhythmID" in the same
 * file. Every change reads the whole list, edits it in memory and writes the whole list back
 * through saveBiorhythms. Reads return entries sorted by their order value. In the LITE build,
 * reads ignore storage and return one favorite entry for the current moment. getOlderBiorhythms
 * reads a separate legacy key, "biorhym".
 */
package de.valsania.android.biorhythm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import de.valsania.android.Constants;
import de.valsania.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;

public class BioPreferences {
    private static final String PREFS_ID = "biorhythmID";
    private static final String OLD_KEY_ALLBIORHTMS = "biorhym";
    private static       BioPreferences instance;

    /**
     * Returns one shared instance, created on the first call. The object holds no data of its own,
     * because all state lives in SharedPreferences.
     */
    public static BioPreferences getInstance(){
        if (instance == null) instance = new BioPreferences();
        return instance;
    }

    /**
     * Replaces the whole stored list with the given one. commit writes synchronously before this
     * method returns. The full JSON is also sent to the debug log.
     */
    public void saveBiorhythms(Context context, List<BiorhythmObject> mBiorhythm) {
        Gson gson = new Gson();
        String json = gson.toJson(mBiorhythm);
        Log.d("BioPreferences", "saveBiorhythms");
        Log.d("BioPreferences", "context: " + context);
        Log.d("BioPreferences", json);
        SharedPreferences prefsPrivate = context.getSharedPreferences(
                "biorhythms",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsPrivateEditor = prefsPrivate.edit();
        prefsPrivateEditor.putString("biorhythm", json);
        prefsPrivateEditor.commit();
    }

    public void addNewBiorhythm(Context context, BiorhythmObject mBiorhythm) {
        Log.d("BioPreferences", "addNewBiorhythm");
        ArrayList<BiorhythmObject> result = getAllBiorhythms(context);
        if(result == null) result = new ArrayList<>();

        // Ids come from the stored counter, not from the list. For example, a counter of 4 gives
        // the new entry id 5 and stores 5. The counter defaults to 0, so the first id is 1.
        // removeBiorhythm leaves the counter unchanged, so this method does not hand out a freed
        // id again.
        int id = getLastBiorhythmId(context);
        ++id;
        mBiorhythm.setId(id);

        setLastBiorhythmId(context, id);
        // The new entry is appended. Its place on later reads depends only on its order value.
        result.add(mBiorhythm);
        saveBiorhythms(context, result);
    }

    public void removeBiorhythm(Context context, BiorhythmObject mBiorhythm) {
        Log.d("BioPreferences", "removeBiorhythm");
        ArrayList<BiorhythmObject> result = getAllBiorhythms(context);
        for (BiorhythmObject rhythm: result) {
            // Matches by id only. The first match is removed and saved, and the loop stops at
            // once. When no id matches, nothing is written.
            if(rhythm.getId() == mBiorhythm.getId()){
                result.remove(rhythm);
                saveBiorhythms(context, result);
                break;
            }

        }
    }

    // id
    private static int getLastBiorhythmId(Context c) {
        // Returns 0 when no id has been stored yet.
        SharedPreferences preferences = c.getSharedPreferences("biorhythms", Context.MODE_PRIVATE);
        return preferences.getInt(PREFS_ID, 0);
    }


    public ArrayList<BiorhythmObject> getAllBiorhythms(Context context) {
        ArrayList<BiorhythmObject> result = new ArrayList<>();
        if (Constants.VERSION == Constants.TYPE.LITE) {
            // The LITE entry is named by R.string.today, dated now, marked favorite and given
            // order 1. Its id stays at the default of 0.
            result.add(new BiorhythmObject(context.getString(R.string.today), DateTime.now().getMillis(), true, 1));
        } else {
            SharedPreferences sp = context.getSharedPreferences("biorhythms", Context.MODE_PRIVATE);
            if(sp.contains("biorhythm")) {
                String json = sp.getString("biorhythm", null);
                Gson gson = new Gson();
                BiorhythmObject[] storedItems = gson.fromJson(json, BiorhythmObject[].class);
                result.addAll(Arrays.asList(storedItems));
            }
            // List.sort is stable, so entries with equal order values keep their stored sequence.
            result.sort(BiorhythmObject.OrderNo);
        }
        return result;
    }

    public ArrayList<BiorhythmObject> getFavoriteBiorhythms(Context context) {
        ArrayList<BiorhythmObject> result = new ArrayList<>();
        if (Constants.VERSION == Constants.TYPE.LITE) {
            result.add(new BiorhythmObject(context.getString(R.string.today), DateTime.now().getMillis(), true, 1));
        } else {
            SharedPreferences sp = context.getSharedPreferences("biorhythms", Context.MODE_PRIVATE);
            if(sp.contains("biorhythm")) {
                String json = sp.getString("biorhythm", null);
                Gson gson = new Gson();
                BiorhythmObject[] storedItems = gson.fromJson(json, BiorhythmObject[].class);
                result.addAll(Arrays.asList(storedItems));
            }
            result.removeIf(object -> !object.isFavorite());
            result.sort(BiorhythmObject.OrderNo);
            // When no entry is a favorite, the full list is returned instead. That list is itself
            // empty when nothing is stored.
            if (result.size() == 0) result.addAll(getAllBiorhythms(context));
        }
        return result;
    }

    /**
     * Searches linearly over the sorted list and returns null when no id matches.
     */
    public BiorhythmObject getBiorhythmObject(int id, Context context) {
        ArrayList<BiorhythmObject> result = getAllBiorhythms(context);
        if(result == null) return null;
        for (BiorhythmObject biorhythmObject : result) {
            if (biorhythmObject.getId() == id) return biorhythmObject;
        }
        return null;
    }


    public void setLastBiorhythmId(Context context, int id) {
        SharedPreferences sp = context.getSharedPreferences("biorhythms", Context.MODE_PRIVATE);
        // apply writes asynchronously, whereas saveBiorhythms uses commit.
        sp.edit().putInt(PREFS_ID, id).apply();
    }

    public void updateBiorhythm(Context context, BiorhythmObject mBiorhythm) {
        Log.d("BioPreferences", "updateBiorhythm");
        ArrayList<BiorhythmObject> result = getAllBiorhythms(context);
        for (BiorhythmObject biorhythmObject : result) {
            if(biorhythmObject.getId() == mBiorhythm.getId()){
                result.remove(biorhythmObject);
                // The replacement goes to the end of the list, and the sort on the next read puts
                // it back by order. When no id matches, the unchanged list is still written.
                result.add(mBiorhythm);
                break;
            }
        }
        saveBiorhythms(context, result);
    }

    /**
     * Reads the legacy key and returns entries sorted by order, or null, not an empty list, when
     * that key is absent.
     */
    public ArrayList<BiorhythmObject> getOlderBiorhythms(Context context) {
        SharedPreferences sp = context.getSharedPreferences("biorhythms", Context.MODE_PRIVATE);
        if(sp.contains(BioPreferences.OLD_KEY_ALLBIORHTMS)) {
            String json = sp.getString(BioPreferences.OLD_KEY_ALLBIORHTMS, null);

            Gson gson = new Gson();
            ArrayList<BiorhythmObject> list = new ArrayList<>(Arrays.asList(gson.fromJson(json, BiorhythmObject[].class)));
            list.sort(BiorhythmObject.OrderNo);
            return list;
        } else {
            return null;
        }
    }

}
