/*
 * Builds the SQLite schema for game progress the first time the database is created. It makes a
 * Statistics table keyed by topic with three integer counters per topic, and a Trophy table keyed
 * by trophy name with a completion value. All rows start at zero. Creation and seeding run in one
 * transaction, so a failure part way leaves no partial schema. The upgrade hook has an empty body,
 * so a higher version number runs no migration and existing rows stay as they were.
 */
package app.minigame;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StatisticsDbHelper extends SQLiteOpenHelper {

	/**
	 * topic is the primary key, so each topic string can occur only once and a duplicate insert
	 * fails; star1 to star3 are plain integers with no defaults or constraints.
	 */
	String createStatisticsTable = "CREATE TABLE Statistics (topic TEXT PRIMARY KEY , star1 INTEGER , star2 INTEGER , star3 INTEGER)";
	String createTrophyTable = "CREATE TABLE Trophy (trophy TEXT PRIMARY KEY , complete INTEGER )";

	/**
	 * name, factory and version pass straight to SQLiteOpenHelper, which calls onCreate only when
	 * the named database does not exist yet.
	 */
	public StatisticsDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Everything up to setTransactionSuccessful is one unit: the table creation and every seed
		// row commit together or not at all.
		db.beginTransaction();
		try
		{
			//Statistics table
			db.execSQL(createStatisticsTable);
			// Each topic row starts with all three counters at zero; the topic strings are the row
			// keys, so changing one here gives new databases a different key.
			db.execSQL("INSERT INTO Statistics VALUES('letter_',0,0,0)");
			db.execSQL("INSERT INTO Statistics VALUES('numero',0,0,0)");
			db.execSQL("INSERT INTO Statistics VALUES('daysweek',0,0,0)");
			db.execSQL("INSERT INTO Statistics VALUES('month',0,0,0)");
			db.execSQL("INSERT INTO Statistics VALUES('color',0,0,0)");
			db.execSQL("INSERT INTO Statistics VALUES('shape',0,0,0)");
			db.execSQL("INSERT INTO Statistics VALUES('food',0,0,0)");
			db.execSQL("INSERT INTO Statistics VALUES('fruit',0,0,0)");
			db.execSQL("INSERT INTO Statistics VALUES('vegetable',0,0,0)");
			db.execSQL("INSERT INTO Statistics VALUES('drink',0,0,0)");
			db.execSQL("INSERT INTO Statistics VALUES('pet',0,0,0)");
			db.execSQL("INSERT INTO Statistics VALUES('wildanimal',0,0,0)");
			db.execSQL("INSERT INTO Statistics VALUES('seanimals',0,0,0)");
			db.execSQL("INSERT INTO Statistics VALUES('farmanimal',0,0,0)");
			db.execSQL("INSERT INTO Statistics VALUES('insect',0,0,0)");
			db.execSQL("INSERT INTO Statistics VALUES('bedroom',0,0,0)");
			db.execSQL("INSERT INTO Statistics VALUES('kitchen',0,0,0)");
			db.execSQL("INSERT INTO Statistics VALUES('livingroom',0,0,0)");
			db.execSQL("INSERT INTO Statistics VALUES('bathroom',0,0,0)");
			db.execSQL("INSERT INTO Statistics VALUES('sport',0,0,0)");
			db.execSQL("INSERT INTO Statistics VALUES('body',0,0,0)");
			db.execSQL("INSERT INTO Statistics VALUES('school',0,0,0)");
			db.execSQL("INSERT INTO Statistics VALUES('clothes',0,0,0)");
			db.execSQL("INSERT INTO Statistics VALUES('city',0,0,0)");
			db.execSQL("INSERT INTO Statistics VALUES('tech',0,0,0)");
			db.execSQL("INSERT INTO Statistics VALUES('appliance',0,0,0)");
			db.execSQL("INSERT INTO Statistics VALUES('tran',0,0,0)");
			db.execSQL("INSERT INTO Statistics VALUES('holidays',0,0,0)");
			db.execSQL("INSERT INTO Statistics VALUES('nature',0,0,0)");
			db.execSQL("INSERT INTO Statistics VALUES('weather',0,0,0)");
			db.execSQL("INSERT INTO Statistics VALUES('family',0,0,0)");
			db.execSQL("INSERT INTO Statistics VALUES('opposite',0,0,0)");
			db.execSQL("INSERT INTO Statistics VALUES('space',0,0,0)");
			db.execSQL("INSERT INTO Statistics VALUES('actionverb',0,0,0)");
			db.execSQL("INSERT INTO Statistics VALUES('season',0,0,0)");
			db.execSQL("INSERT INTO Statistics VALUES('musical_instrument',0,0,0)");

			//Trophy table
			db.execSQL(createTrophyTable);
			//bronze, silver & gold trophies
			db.execSQL("INSERT INTO Trophy VALUES('bronze',0)");
			// The trophy rows follow the same pattern: one row per trophy name, with its
			// completion value starting at 0.
			db.execSQL("INSERT INTO Trophy VALUES('silver',0)");
			db.execSQL("INSERT INTO Trophy VALUES('gold',0)");

			// This must stay the final step of the try block; if any execSQL above throws, this
			// line is skipped and the transaction is not marked successful.
			db.setTransactionSuccessful();
		}
		finally
		{
			// Ending an unmarked transaction rolls back every statement above, and the original
			// exception still leaves onCreate.
			db.endTransaction();
		}

	}

	/**
	 * No migration runs here, so raising the version keeps the existing tables and rows unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
