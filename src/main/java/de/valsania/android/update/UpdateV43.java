/*
 * Applies a content upgrade to the app's SQLite database through the shared DataBase helper. It
 * adds six activities, each with a German and an English title, to the activities table, and adds
 * their rated German and English texts to activitiesrating. It also rewrites three existing rating
 * texts and one English title. doUpdate drives the sequence: a read-only probe for activity 410
 * decides whether the two insert methods run, while the corrections run on every call. Each step
 * opens its own database handle from the helper and closes it before returning, so the steps share
 * only the helper instance held in the field.
 */
package de.valsania.android.update;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.valsania.android.calculations.DataBase;

/**
 * Holds no state beyond the helper. A caller constructs it with a Context and calls doUpdate, the
 * only public method.
 */
public class UpdateV43 {

	/**
	 * Helper obtained once in the constructor and used by every step to open a readable or
	 * writable database.
	 */
	private final DataBase dbHelper;

	public UpdateV43(Context pContext) {
		super();
		// DataBase.getInstance receives the caller's Context, and every later query goes through
		// the helper it returns.
		dbHelper = DataBase.getInstance(pContext);
	}
	
	/**
	 * Runs the steps in a fixed order and returns false if any step reports failure, logging which
	 * one. Example: on a database without activity 410, both insert methods run and then
	 * fixOldActivities. On a second call the probe finds 410, so only fixOldActivities runs. If
	 * fixOldActivities throws an SQLException, the result is false even though the inserts ran.
	 */
	public boolean doUpdate(){
		boolean updateStatus = true;
		// Row 410 serves as the marker that the insert steps already ran. Skipping them when it
		// exists keeps a repeated call from issuing the same 58 inserts again.
		if (!newActivitiesAdded()){
			if (!addActivitiesToDB()){
				updateStatus = false;
				Log.d("UpdateV43", "!addActivitiesToDB");
			}
			// Texts are added after the activities they belong to and inside the same guard, so
			// both sets are skipped together once activity 410 exists.
			if (!addActivityTextsToDB()){
				updateStatus = false;
				Log.d("UpdateV43", "!addActivityTextsToDB");
			}
		}
		// Runs outside the guard because its UPDATE statements assign fixed values. After the
		// first successful run, repeating them leaves the rows as they already are.
		if (!fixOldActivities()){
			updateStatus = false;
			Log.d("UpdateV43", "!fixOldActivities");
		}
		return updateStatus;
	}
	
	/**
	 * Reports whether any row with _id 410 exists in activities. It opens a readable handle and
	 * closes it before returning, so the write steps that follow open their own.
	 */
	@SuppressWarnings("BooleanMethodIsAlwaysInverted")
	private boolean newActivitiesAdded(){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
	    // Only the existence of a row matters; the selected category value is never read.
	    String query = "SELECT category FROM activities WHERE _id = '410'";
	    Cursor resultSet = db.rawQuery(query,null);
	    // moveToFirst returns true exactly when the query produced at least one row. Either the DE
	    // or the EN variant of activity 410 is therefore enough to count as present.
	    boolean present = resultSet.moveToFirst();
	    resultSet.close();
	    db.close();
	    return present;
	}
	
	/**
	 * Runs four UPDATE statements against existing rows in a single try block. It returns true
	 * when all four execute and false when one throws an SQLException.
	 */
	private boolean fixOldActivities() {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            // Targets one rating text by activity, matchdata and language together. Rows for
            // activity 208 with another matchdata value or language stay untouched.
            String query = "UPDATE activitiesrating SET textdata = 'Der heutige Tag eignet sich hervorragend für eine umfassende Pediküre: Die Nägel werden schön fest und brechen weniger ab, die entfernte Hornhaut wächst weniger stark nach und die Haut bleibt lange seidig weich.' " +
                    " WHERE idactivities = '208' " +
                    " AND matchdata = '8207' AND language = 'DE'";
            // execSQL throws on an SQL error. That throw skips every later statement in the try
            // block, so a failure here leaves the three following corrections unapplied.
            db.execSQL(query);
            // Same activity and matchdata as the German statement above, differing only in
            // language, so the English counterpart receives the matching text.
            query = "UPDATE activitiesrating SET textdata = 'Today is an excellent day for a comprehensive pedicure: nails will be stronger and break off less, any removed calluses will not grow back as quickly and the skin will stay silky soft for a long time.' " +
                    " WHERE idactivities = '208' " +
                    " AND matchdata = '8207' AND language = 'EN'";
            db.execSQL(query);
            // Corrects only the German text for activity 206 under this matchdata value; no
            // English statement accompanies it.
            query = "UPDATE activitiesrating SET textdata = 'Dies ist kein guter Tag für die Nagelpflege oder Maniküre, verschieben Sie es besser auf einen Steinbock-Tag.' " +
                    " WHERE idactivities = '206' " +
                    " AND matchdata = '32975' AND language = 'DE'";
            db.execSQL(query);
            // Changes only the English title of activity 519. The category condition narrows the
            // match further, so a row with that id under another category is left alone.
            query = "UPDATE activities SET titledata = 'Storing flowering plants/vegetables' WHERE _id = '519' AND category = '5' AND language = 'EN'";
            db.execSQL(query);
            db.close();
        } catch (SQLException e) {
            // android.database.SQLException is unchecked. Catching it turns a failed statement
            // into the false result that doUpdate logs.
            return false;
        }
        return true;
	}
	
	/**
	 * Inserts twelve rows into activities: ids 410 to 413 in category 4, and 614 and 615 in
	 * category 6. Each id is inserted once with language DE and once with EN, and the id is set
	 * explicitly rather than generated.
	 */
	private boolean addActivitiesToDB(){
	    SQLiteDatabase db = dbHelper.getWritableDatabase();
	    ContentValues values = new ContentValues();
	    
	    // This DE row and the EN row below share _id 410, so both are stored only if the table
	    // accepts one row per language under the same _id. SQLiteDatabase.insert reports a
	    // rejected row by returning -1 rather than throwing.
	    values.put("_id", 410);
	    values.put("category", 4);
	    values.put("language", "DE");
	    values.put("titledata", "Sauna");
	    db.insert("activities", null, values);
	    // A fresh ContentValues per row. Every row sets the same four keys, so nothing from the
	    // previous row would carry over in any case.
	    values = new ContentValues();
	    values.put("_id", 410);
	    values.put("category", 4);
	    values.put("language", "EN");
	    values.put("titledata", "Sauna");
	    db.insert("activities", null, values);
	    values = new ContentValues();
	    values.put("_id", 411);
	    values.put("category", 4);
	    values.put("language", "DE");
	    values.put("titledata", "Entspannendes Bad");
	    db.insert("activities", null, values);
	    values = new ContentValues();
	    values.put("_id", 411);
	    values.put("category", 4);
	    values.put("language", "EN");
	    values.put("titledata", "Relaxing bath");
	    db.insert("activities", null, values);
	    values = new ContentValues();
	    values.put("_id", 412);
	    values.put("category", 4);
	    values.put("language", "DE");
	    values.put("titledata", "Heilendes Bad");
	    db.insert("activities", null, values);
	    values = new ContentValues();
	    values.put("_id", 412);
	    values.put("category", 4);
	    values.put("language", "EN");
	    values.put("titledata", "Healing bath");
	    db.insert("activities", null, values);
	    values = new ContentValues();
	    values.put("_id", 413);
	    values.put("category", 4);
	    values.put("language", "DE");
	    values.put("titledata", "Anregendes Bad");
	    db.insert("activities", null, values);
	    values = new ContentValues();
	    values.put("_id", 413);
	    values.put("category", 4);
	    values.put("language", "EN");
	    values.put("titledata", "Stimulating bath");
	    db.insert("activities", null, values);
	    
	    // Category 6 entries follow the same DE/EN pairing, with ids 614 and 615.
	    values = new ContentValues();
	    values.put("_id", 614);
	    values.put("category", 6);
	    values.put("language", "DE");
	    values.put("titledata", "Einmachen/Einwecken");
	    db.insert("activities", null, values);
	    values = new ContentValues();
	    values.put("_id", 614);
	    values.put("category", 6);
	    values.put("language", "EN");
	    values.put("titledata", "Home canning");
	    db.insert("activities", null, values);
	    values = new ContentValues();
	    values.put("_id", 615);
	    values.put("category", 6);
	    values.put("language", "DE");
	    values.put("titledata", "Backen");
	    db.insert("activities", null, values);
	    values = new ContentValues();
	    values.put("_id", 615);
	    values.put("category", 6);
	    values.put("language", "EN");
	    values.put("titledata", "Baking");
	    db.insert("activities", null, values);
	    
	    // Closed after the twelfth insert. addActivityTextsToDB opens its own handle, so nothing
	    // depends on this one staying open.
	    db.close();
	    
		// True once every insert has been issued, whatever each insert returned.
		return true;
	}
	
	/**
	 * Inserts 46 rows into activitiesrating for the six new activities. Each row ties an activity
	 * id to a language, a rating of 1, 2 or 3, a matchdata value and the text. Each German row is
	 * directly followed by an English row with the same id, rating and matchdata. One activity can
	 * hold several rows with the same rating that differ in matchdata, sometimes with identical
	 * text.
	 */
	private boolean addActivityTextsToDB(){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		
		// activity: sauna
		
		// 410 German
		values.put("idactivities", 410);
		values.put("language", "DE");
		// The rating and matchdata pair is repeated unchanged in the English row below, which
		// keeps the two languages aligned for the same case.
		values.put("rating", 1);
		values.put("matchdata", 4376);
		values.put("textdata", "Besuchen Sie doch einfach mal die Sauna. Die wohltuende und entspannende Wirkung ist heute besonders groß.");
		db.insert("activitiesrating", null, values);
		
		// 410 
		values = new ContentValues();
		values.put("idactivities", 410);
		values.put("language", "EN");
		values.put("rating", 1);
		values.put("matchdata", 4376);
		values.put("textdata", "Just visit the sauna. There is a particularly high soothing and relaxing effect today.");
		db.insert("activitiesrating", null, values);
		
		// 410
		values = new ContentValues();
		values.put("idactivities", 410);
		values.put("language", "DE");
		values.put("rating", 2);
		values.put("matchdata", 61160);
		values.put("textdata", "Ein entspannender Saunabesuch stärkt Körper und Kreislauf.");
		db.insert("activitiesrating", null, values);
		
		// 410
		values = new ContentValues();
		values.put("idactivities", 410);
		values.put("language", "EN");
		values.put("rating", 2);
		values.put("matchdata", 61160);
		values.put("textdata", "A relaxing saunabath strengthens body and circulation.");
		db.insert("activitiesrating", null, values);
		
		// Sauna has one pair per rating, six rows in all.
		values = new ContentValues();
		values.put("idactivities", 410);
		values.put("language", "DE");
		values.put("rating", 3);
		values.put("matchdata", 65524);
		values.put("textdata", "Meiden Sie heute lieber das Saunabad, es könnte zu Problemen mit dem Kreislauf kommen.");
		db.insert("activitiesrating", null, values);
		
		values = new ContentValues();
		values.put("idactivities", 410);
		values.put("language", "EN");
		values.put("rating", 3);
		values.put("matchdata", 65524);
		values.put("textdata", "Avoid taking a sauna today, it could lead to circulatory problems.");
		db.insert("activitiesrating", null, values);
		
		// activity: bath
		
		values = new ContentValues();
		// The relaxing bath has eight rows: one pair at rating 1, two pairs at rating 2 and one
		// pair at rating 3.
		values.put("idactivities", 411);
		values.put("language", "DE");
		values.put("rating", 1);
		values.put("matchdata", 34952);
		values.put("textdata", "Der ideale Tag überhaupt, um sich bei einem wohltuenden Bad zu entspannen und zu erholen.");
		db.insert("activitiesrating", null, values);
		
		values = new ContentValues();
		values.put("idactivities", 411);
		values.put("language", "EN");
		values.put("rating", 1);
		values.put("matchdata", 34952);
		values.put("textdata", "The ideal day to relax and regenerate in a soothing bath.");
		db.insert("activitiesrating", null, values);
		
		values = new ContentValues();
		values.put("idactivities", 411);
		values.put("language", "DE");
		values.put("rating", 2);
		values.put("matchdata", 34946);
		values.put("textdata", "Heute ist ein guter Tag für ein Entspannungsbad.");
		db.insert("activitiesrating", null, values);
		
		values = new ContentValues();
		values.put("idactivities", 411);
		values.put("language", "EN");
		values.put("rating", 2);
		values.put("matchdata", 34946);
		values.put("textdata", "Today is a good day for a soothing bath.");
		db.insert("activitiesrating", null, values);
		
		// Second rating-2 pair for activity 411, under a different matchdata value but with the
		// same text as the pair above. Both matchdata values therefore store the same sentence.
		values = new ContentValues();
		values.put("idactivities", 411);
		values.put("language", "DE");
		values.put("rating", 2);
		values.put("matchdata", 26216);
		values.put("textdata", "Heute ist ein guter Tag für ein Entspannungsbad.");
		db.insert("activitiesrating", null, values);
		
		values = new ContentValues();
		values.put("idactivities", 411);
		values.put("language", "EN");
		values.put("rating", 2);
		values.put("matchdata", 26216);
		values.put("textdata", "Today is a good day for a soothing bath.");
		db.insert("activitiesrating", null, values);
		
		values = new ContentValues();
		values.put("idactivities", 411);
		values.put("language", "DE");
		values.put("rating", 3);
		values.put("matchdata", 4374);
		values.put("textdata", "Auch wenn Sie heute Entspannung durch ein wohltuendes Bad suchen, könnte die Wirkung aus bleiben.");
		db.insert("activitiesrating", null, values);
		
		values = new ContentValues();
		values.put("idactivities", 411);
		values.put("language", "EN");
		values.put("rating", 3);
		values.put("matchdata", 4374);
		values.put("textdata", "If you try today to achieve relaxation through a soothing bath, the effect could be lost.");
		db.insert("activitiesrating", null, values);
		
		// activity: healing bath
		
		values = new ContentValues();
		// The healing bath has one pair per rating, six rows in all.
		values.put("idactivities", 412);
		values.put("language", "DE");
		values.put("rating", 1);
		values.put("matchdata", 8738);
		values.put("textdata", "Heute entfalten die Badezusätze ihre heilende Wirkung am Besten.");
		db.insert("activitiesrating", null, values);
		
		values = new ContentValues();
		values.put("idactivities", 412);
		values.put("language", "EN");
		values.put("rating", 1);
		values.put("matchdata", 8738);
		values.put("textdata", "Today the bath additives unfold their healing effect at its best.");
		db.insert("activitiesrating", null, values);
		
		values = new ContentValues();
		values.put("idactivities", 412);
		values.put("language", "DE");
		values.put("rating", 2);
		values.put("matchdata", 56786);
		values.put("textdata", "Ein Bad mit heilenden Essenzen tut Ihrem Körper gut.");
		db.insert("activitiesrating", null, values);
		
		values = new ContentValues();
		values.put("idactivities", 412);
		values.put("language", "EN");
		values.put("rating", 2);
		values.put("matchdata", 56786);
		values.put("textdata", "A bath with healing essences is good for your body.");
		db.insert("activitiesrating", null, values);
		
		values = new ContentValues();
		values.put("idactivities", 412);
		values.put("language", "DE");
		values.put("rating", 3);
		values.put("matchdata", 65528);
		values.put("textdata", "Verschieben Sie das heilende Bad lieber auf den zunehmenden Mond. Die Badezusätze können dann vom Körper besser aufgenommen werden.");
		db.insert("activitiesrating", null, values);
		
		values = new ContentValues();
		values.put("idactivities", 412);
		values.put("language", "EN");
		values.put("rating", 3);
		values.put("matchdata", 65528);
		values.put("textdata", "Shift the healing bath. The bath additives can be better absorbed by the body on waxing moon.");
		db.insert("activitiesrating", null, values);
		
		// activity: stimulating bath
		
		values = new ContentValues();
		// The stimulating bath follows the same three-pair layout, with a distinct matchdata value
		// for each rating.
		values.put("idactivities", 413);
		values.put("language", "DE");
		values.put("rating", 1);
		values.put("matchdata", 17474);
		values.put("textdata", "Ein Bad an diesem Tag verleiht besonders viel Kraft und Frische.");
		db.insert("activitiesrating", null, values);
		
		values = new ContentValues();
		values.put("idactivities", 413);
		values.put("language", "EN");
		values.put("rating", 1);
		values.put("matchdata", 17474);
		values.put("textdata", "A stimulating bath will give you a lot of power and freshness.");
		db.insert("activitiesrating", null, values);
		
		values = new ContentValues();
		values.put("idactivities", 413);
		values.put("language", "DE");
		values.put("rating", 2);
		values.put("matchdata", 17485);
		values.put("textdata", "Falls Sie neue Energie durch ein Bad tanken wollen, ist heute ein guter Tag dafür.");
		db.insert("activitiesrating", null, values);
		
		values = new ContentValues();
		values.put("idactivities", 413);
		values.put("language", "EN");
		values.put("rating", 2);
		values.put("matchdata", 17485);
		values.put("textdata", "If you have a lack of power take a bath to refuel your body with new energy.");
		db.insert("activitiesrating", null, values);
		
		values = new ContentValues();
		values.put("idactivities", 413);
		values.put("language", "DE");
		values.put("rating", 3);
		values.put("matchdata", 8744);
		values.put("textdata", "Die anregende Wirkung des Bades ist heute gemindert. Verschieben Sie Ihr Bad am besten auf den zunehmenden Mond in Zwillinge, Waage oder Wassermann.");
		db.insert("activitiesrating", null, values);
		
		values = new ContentValues();
		values.put("idactivities", 413);
		values.put("language", "EN");
		values.put("rating", 3);
		values.put("matchdata", 8744);
		values.put("textdata", "The stimulating effect of a bath is reduced today. It is best to shift taking a bath to the waxing moon in Gemini, Libra or Aquarius.");
		db.insert("activitiesrating", null, values);
		
		// activity: canning
		
		values = new ContentValues();
		// Canning has ten rows: one pair at rating 1 and two pairs each at ratings 2 and 3. The
		// two pairs of one rating share their text and differ only in matchdata.
		values.put("idactivities", 614);
		values.put("language", "DE");
		values.put("rating", 1);
		values.put("matchdata", 4376);
		values.put("textdata", "Der Tag eignet sich hervorragend für das Einmachen von Früchten. Marmelade wird aromatisch fruchtig."+
				" Genauso bleibt der intensive Geschmack beim Einwecken von Gemüse erhalten. Schimmel entsteht nur selten und die Sachen bleiben lange haltbar.");
		db.insert("activitiesrating", null, values);
		
		values = new ContentValues();
		values.put("idactivities", 614);
		values.put("language", "EN");
		values.put("rating", 1);
		values.put("matchdata", 4376);
		values.put("textdata", "The day is ideal for preserving fruits. Jam becomes aromatically and fruity. The intense taste is also retained when preserving vegetables. Mould develops only rarely and the things remain durable for a long time.");
		db.insert("activitiesrating", null, values);
		
		values = new ContentValues();
		values.put("idactivities", 614);
		values.put("language", "DE");
		values.put("rating", 2);
		values.put("matchdata", 27752);
		values.put("textdata", "Ein guter Tag zum Konservieren und Einmachen. Gute Haltbarkeit.");
		db.insert("activitiesrating", null, values);
		
		values = new ContentValues();
		values.put("idactivities", 614);
		values.put("language", "EN");
		values.put("rating", 2);
		values.put("matchdata", 27752);
		values.put("textdata", "A good day to conserve and preserve. Long shelf life.");
		db.insert("activitiesrating", null, values);
		
		// Repeats the rating-2 text of the pair above under a second matchdata value.
		values = new ContentValues();
		values.put("idactivities", 614);
		values.put("language", "DE");
		values.put("rating", 2);
		values.put("matchdata", 32113);
		values.put("textdata", "Ein guter Tag zum Konservieren und Einmachen. Gute Haltbarkeit.");
		db.insert("activitiesrating", null, values);
		
		values = new ContentValues();
		values.put("idactivities", 614);
		values.put("language", "EN");
		values.put("rating", 2);
		values.put("matchdata", 32113);
		values.put("textdata", "A good day to conserve and preserve. Long shelf life.");
		db.insert("activitiesrating", null, values);
		
		values = new ContentValues();
		values.put("idactivities", 614);
		values.put("language", "DE");
		values.put("rating", 3);
		values.put("matchdata", 65526);
		values.put("textdata", "Heute ist die Gefahr groß, dass sich beim Konservieren schnell Schimmel bildet. Aroma könnte verloren gehen. Verschieben Sie das Einwecken und Einmachen besser auf abnehmenden Mond in Widder, Löwe oder Schütze.");
		db.insert("activitiesrating", null, values);
		
		values = new ContentValues();
		values.put("idactivities", 614);
		values.put("language", "EN");
		values.put("rating", 3);
		values.put("matchdata", 65526);
		values.put("textdata", "Today there is a risk that mould will develop quickly after preservation. Aroma could be lost. It is better to shift preserving process to the waning moon in Aries, Leo or Sagittarius.");
		db.insert("activitiesrating", null, values);
		
		// Repeats the rating-3 text of the pair above under a second matchdata value, making the
		// last two of canning's ten rows.
		values = new ContentValues();
		values.put("idactivities", 614);
		values.put("language", "DE");
		values.put("rating", 3);
		values.put("matchdata", 33417);
		values.put("textdata", "Heute ist die Gefahr groß, dass sich beim Konservieren schnell Schimmel bildet. Aroma könnte verloren gehen. Verschieben Sie das Einwecken und Einmachen besser auf abnehmenden Mond in Widder, Löwe oder Schütze.");
		db.insert("activitiesrating", null, values);
		
		values = new ContentValues();
		values.put("idactivities", 614);
		values.put("language", "EN");
		values.put("rating", 3);
		values.put("matchdata", 33417);
		values.put("textdata", "Today there is a risk that mould will develop quickly after preservation. Aroma could be lost. It is better to shift preserving process to the waning moon in Aries, Leo or Sagittarius.");
		db.insert("activitiesrating", null, values);
		
		// activity: baking
		
		values = new ContentValues();
		// Baking also has ten rows, but its two rating-1 pairs carry different texts, as do its
		// two rating-3 pairs. For those ratings, the matchdata value alone separates which
		// sentence is stored.
		values.put("idactivities", 615);
		values.put("language", "DE");
		values.put("rating", 1);
		values.put("matchdata", 21842);
		values.put("textdata", "Heute ist ein sehr guter Tag um zum Backen. Der Teig treibt gut und das Gebäck wird fluffig.");
		db.insert("activitiesrating", null, values);
		
		values = new ContentValues();
		values.put("idactivities", 615);
		values.put("language", "EN");
		values.put("rating", 1);
		values.put("matchdata", 21842);
		values.put("textdata", "Today is a very good day for baking. The dough rises well and the pastry becomes fluffy.");
		db.insert("activitiesrating", null, values);
		
		// Second rating-1 pair for baking, with its own text rather than a copy of the pair above.
		values = new ContentValues();
		values.put("idactivities", 615);
		values.put("language", "DE");
		values.put("rating", 1);
		values.put("matchdata", 21848);
		values.put("textdata", "Bei abnehmenden Mond treibt der Teig etwas weniger, dafür bleibt das Gebäck länger frisch.");
		db.insert("activitiesrating", null, values);
		
		values = new ContentValues();
		values.put("idactivities", 615);
		values.put("language", "EN");
		values.put("rating", 1);
		values.put("matchdata", 21848);
		values.put("textdata", "In the waning moon the dough rises slightly less, but the pastry stays fresh longer.");
		db.insert("activitiesrating", null, values);
		
		values = new ContentValues();
		values.put("idactivities", 615);
		values.put("language", "DE");
		values.put("rating", 2);
		values.put("matchdata", 21844);
		values.put("textdata", "Heute ist ein guter Tag zum Backen.");
		db.insert("activitiesrating", null, values);
		
		values = new ContentValues();
		values.put("idactivities", 615);
		values.put("language", "EN");
		values.put("rating", 2);
		values.put("matchdata", 21844);
		values.put("textdata", "Today is a good day for baking.");
		db.insert("activitiesrating", null, values);
		
		values = new ContentValues();
		values.put("idactivities", 615);
		values.put("language", "DE");
		values.put("rating", 3);
		values.put("matchdata", 34958);
		values.put("textdata", "Falls möglich vermeiden Sie heute das Backen, der Teig könnte zusammen fallen.");
		db.insert("activitiesrating", null, values);
		
		values = new ContentValues();
		values.put("idactivities", 615);
		values.put("language", "EN");
		values.put("rating", 3);
		values.put("matchdata", 34958);
		values.put("textdata", "If possible, avoid baking today, the dough could collapse.");
		db.insert("activitiesrating", null, values);
		
		// Second rating-3 pair for baking, again with text distinct from the pair above.
		values = new ContentValues();
		values.put("idactivities", 615);
		values.put("language", "DE");
		values.put("rating", 3);
		values.put("matchdata", 65521);
		values.put("textdata", "Verschieben Sie das Backen besser, denn an Neumond könnte der Teig nicht richtig aufgehen.");
		db.insert("activitiesrating", null, values);
		
		values = new ContentValues();
		values.put("idactivities", 615);
		values.put("language", "EN");
		values.put("rating", 3);
		values.put("matchdata", 65521);
		values.put("textdata", "It is better to shift the baking process, as the dough may not rise properly on a new moon.");
		db.insert("activitiesrating", null, values);
		
		// Closed after the final baking row, so the whole batch of 46 inserts uses this one
		// handle.
		db.close();
		
		// As with the activity inserts, the result is true once the last insert has been issued.
		return true;
	}

}
