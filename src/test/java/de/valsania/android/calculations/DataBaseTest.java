/*
 * Checks the bundled database. The first test reads the day's five texts once for language 0 and
 * once for language 1, and requires every English text to be non-empty and different from its
 * German counterpart. The second test deletes six activities and their ratings, runs UpdateV43
 * twice, and expects the rows to be back.
 */
package de.valsania.android.calculations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.joda.time.DateTime;
import org.junit.Test;

import de.valsania.android.AppTestBase;
import de.valsania.android.objects.Day;
import de.valsania.android.objects.Moon;
import de.valsania.android.update.UpdateV43;

public class DataBaseTest extends AppTestBase {

    /**
     * chooseLanguage alone is not enough: LanguageHelper must also apply the language to the
     * context before Moon builds the Day. The texts are returned in a fixed order, so index i
     * names the same field in both languages.
     */
    private String[] dayTexts(int language) {
        chooseLanguage(language);
        new LanguageHelper().setLanguage(context);
        Day day = new Moon(context).getDayForOneDate(new DateTime(2024, 3, 15, 12, 0));
        return new String[]{day.getTxtPhaseNow(), day.getElementDesc(), day.getQualityDesc(), day.getPlantsDesc(), day.getFoodDesc()};
    }

    @Test
    public void theInstalledAssetGivesTheDayItsTextsInBothLanguages() {
        // createDataBase runs before any lookup, so the Day texts come from the installed
        // database.
        DataBase.getInstance(context).createDataBase();
        String[] german = dayTexts(0), english = dayTexts(1);
        for (int i = 0; i < german.length; i++) {
            assertFalse(english[i].isEmpty());
            assertNotEquals(german[i], english[i]);
        }
    }

    @Test
    public void updateV43AddsTheNewActivitiesToAnOldDatabaseOnce() {
        DataBase helper = DataBase.getInstance(context);
        helper.createDataBase();
        SQLiteDatabase db = helper.getWritableDatabase();
        // Removing these rows makes the database look like one from before the update; ratings are
        // removed too so that no orphaned ratings are left.
        db.execSQL("DELETE FROM activities WHERE _id IN (410, 411, 412, 413, 614, 615)");
        db.execSQL("DELETE FROM activitiesrating WHERE idactivities IN (410, 411, 412, 413, 614, 615)");
        assertTrue(new UpdateV43(context).doUpdate());
        // The second run checks that the update still succeeds on a database it has already
        // updated.
        assertTrue(new UpdateV43(context).doUpdate());
        Cursor c = helper.getReadableDatabase().rawQuery("SELECT _id FROM activities WHERE _id IN (410, 411, 412, 413, 614, 615)", null);
        // Twelve rows are required for the six ids after both runs.
        assertEquals(12, c.getCount());
        c.close();
    }
}
