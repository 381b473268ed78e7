package de.valsania.android.calculations;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Single shared helper for a database file shipped in the assets and copied into the app's
 * database folder. onCreate and onUpgrade do nothing because the schema comes with the copied
 * file.
 */
public class DataBase extends SQLiteOpenHelper {

	private static final String DB_NAME = "valsania.sqlite";
	private static String DB_PATH = "";
	private static final int DB_VERSION = 1;

	public SQLiteDatabase database;

	private static DataBase mInstance;

	private final Context context;

    public static final String tableBiorhythm = "BioRhythm";
	public static final String tableEleQualities = "elementQualities";
    public static final String tableDailyText = "dailyText";
	public static final String tableActivities="activities";
	public static final String tableTexts="activitiesrating";
	public static final String tableCategories="activitycategories";

	private DataBase(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
		// DB_PATH is static and only set here, so the path-based methods need an instance to have
		// been built first.
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
	}

	public static DataBase getInstance(Context context) {
		if (mInstance == null) {
			// The application context keeps the singleton from holding on to an activity.
			mInstance = new DataBase(context.getApplicationContext());
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Copies from the assets only when the file cannot be opened read-only. An existing file is
	 * kept even if the asset differs.
	 */
	public void createDataBase() {
		if (!checkDataBase()) {
            this.reInitDataBase();
		}

	}
    /**
     * Deletes only when the open succeeds. A failed open is taken to mean there is nothing to
     * delete.
     */
    private void deleteOldDataBase(String fileName) {
        SQLiteDatabase sqLiteDatabase = null;
        // this database shall not exist, else delete it
        try {
            sqLiteDatabase = SQLiteDatabase.openDatabase(DB_PATH + fileName, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException ex) { /** database doesn't exist, nothing to delete */ }
        if (sqLiteDatabase != null) {
            sqLiteDatabase.close();
            context.deleteDatabase(fileName);
        }
    }

	/**
	 * Returns true only if the file opens read-only. The handle is closed at once.
	 */
	private boolean checkDataBase() {
		SQLiteDatabase sqLiteDatabase = null;
		try {
			sqLiteDatabase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException ex) { /** database doesn't exist, so we must create it */ }
		if (sqLiteDatabase != null) {
			sqLiteDatabase.close();
		}
		return sqLiteDatabase != null;
	}

	private void copyDataBase(String fileName) throws IOException {
		// Always reads the asset named DB_NAME. fileName only chooses the target file.
		String oFileName = DB_PATH + fileName;
		try (InputStream inputStream = context.getAssets().open(DB_NAME);
			 OutputStream outputStream = new FileOutputStream(oFileName)) {
			byte[] buffer = new byte[1024];
			int length;
			while ((length = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, length);
			}
			outputStream.flush();
		}
	}

	@Override
    public synchronized void close() {
        if (database != null) {
            database.close();
        }
        super.close();
    }

    @Override
	protected void finalize() throws Throwable {
        close();
        super.finalize();
	}

    /**
     * getReadableDatabase makes the framework create the databases folder, so the FileOutputStream
     * in copyDataBase has a directory to write into. On an IOException the old file has already
     * been deleted, and the part copy is deleted too.
     */
    public void reInitDataBase() {
        // replace the database with the copy from the assets
        SQLiteDatabase tempDB = this.getReadableDatabase();
        if (tempDB.isOpen()) {
            tempDB.close();
        }
        this.deleteOldDataBase(DB_NAME);
        try {
            copyDataBase(DB_NAME);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("DataBase", "######################");
            // A part copy would open as the database: without it the next start copies again.
            context.deleteDatabase(DB_NAME);
        }
    }
}
