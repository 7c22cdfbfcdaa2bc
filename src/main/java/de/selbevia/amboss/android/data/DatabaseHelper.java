/*
 * Creates and versions the app's local SQLite file: SQLiteOpenHelper calls onCreate when the file
 * has no schema yet and onUpgrade when the stored version is lower than DATABASE_VERSION. onCreate
 * builds ten tables in sequence, and onUpgrade drops the same ten and re-runs onCreate, so a
 * version change discards all local data instead of migrating it. Every statement goes through the
 * same branch that routes the call via SQLiteInstrumentation.
 */
package de.selbevia.amboss.android.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

/**
 * Database Helper for creation and upgrade tasks
 *
 * @extends SQLiteOpenHelper
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * TAG for logging
	 */
	private static final String TAG = DatabaseHelper.class.getSimpleName();

	/**
	 * database version
	 */
	private static final int DATABASE_VERSION = 3;

	/**
	 * Opens amboss_mobile.db with the default cursor factory; raising DATABASE_VERSION, e.g. from
	 * 3 to 4, makes the next open call onUpgrade with 3 and 4 and so drop and rebuild every table.
	 */
	public DatabaseHelper(final Context context) {
		super(context, "amboss_mobile.db", null, DATABASE_VERSION);
	}

	/**
	 * SQL Create Statements for all tables
	 */
	@Override
	public void onCreate(final SQLiteDatabase database) {

		// No statement uses IF NOT EXISTS, so onCreate must only run on an empty schema, or it
		// fails on the first table that already exists. learningcards has an autoincrement id, so
		// xid alone is not unique here.
		String sql = "CREATE TABLE learningcards ( "
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT, " + "xid TEXT NOT NULL,"
				+ "type TEXT NOT NULL," + "title TEXT NOT NULL," + "content TEXT," + "equal TEXT,"
				+ "impact_score TEXT," + "impact_points INTEGER," + "updated_at TEXT," + "version INTEGER);";
		// The instanceof test selects SQLiteInstrumentation.execSQL, which wraps the same execSQL
		// call; every statement below repeats this pattern.
		if (database instanceof SQLiteDatabase) {
			SQLiteInstrumentation.execSQL(database, sql);
		} else {
			database.execSQL(sql);
		}

		// personal_stats is keyed by learningcard_xid alone, so it holds at most one row per card
		// even though user_xid is stored.
		sql = "CREATE TABLE personal_stats "
				+ "(learningcard_xid TEXT PRIMARY KEY,"
				+ "user_xid TEXT NOT NULL,"
				+ "count_readings INTEGER," + "last_read_at TEXT," + "question_progress TEXT,"
				+ "question_score TEXT," + "study_recommendation INTEGER);";
		if (database instanceof SQLiteDatabase) {
			SQLiteInstrumentation.execSQL(database, sql);
		} else {
			database.execSQL(sql);
		}

		// The columns line up with the fields of ApplicationState; its booleans are stored as
		// INTEGER because SQLite has no boolean type.
		sql = "CREATE TABLE application_state "
				+ "(_id INTEGER PRIMARY KEY,"
				+ "current_user_xid TEXT, "
				+ "lc_version INTEGER, "
				+"lc_last_update INTEGER, "
				+"application_last_update INTEGER, "
				+"force_lock INTEGER, "
				+"force_lc_update INTEGER, "
				+"application_update INTEGER);";

		if (database instanceof SQLiteDatabase) {
			SQLiteInstrumentation.execSQL(database, sql);
		} else {
			database.execSQL(sql);
		}

		// Each insert gets a fresh autoincrement Id, so the same user and card may appear in many
		// rows.
		sql = "CREATE TABLE upload_stats "
				+ "( Id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "user_xid TEXT NOT NULL,"
				+ "learningcard_xid TEXT NOT NULL,"
				+ "read_at TEXT,"
				+ "time_spent INTEGER,"
				+ "request_query TEXT,"
				+ "request_learningcard_xid TEXT"
				+");";

		if (database instanceof SQLiteDatabase) {
			SQLiteInstrumentation.execSQL(database, sql);
		} else {
			database.execSQL(sql);
		}

		// UNIQUE on user_xid allows one licence row per user; deleted becomes 0 when an insert
		// omits it.
		sql = "CREATE TABLE licence ("
				+"_id INTEGER PRIMARY KEY,"
				+"user_xid TEXT NOT NULL UNIQUE,"
				+"licence_end INTEGER,"
				+"licence_type TEXT, "
				+"mobile_licence_end INTEGER, "
				+"offline_authorization_for_days INTEGER, "
				+"offline_authorization_until_server INTEGER, "
				+"offline_authorization_until INTEGER, "
				+"deleted INTEGER DEFAULT 0);";

		if (database instanceof SQLiteDatabase) {
			SQLiteInstrumentation.execSQL(database, sql);
		} else {
			database.execSQL(sql);
		}

		// Both xid (primary key) and email are unique, so a replace clashing on either one removes
		// the existing row first.
		sql = "CREATE TABLE user ("
				+"xid TEXT PRIMARY KEY,"
				+"email TEXT NOT NULL unique,"
				+"first_name TEXT,"
				+"last_name TEXT,"
				+"uservoice_id TEXT,"
				+"token TEXT"
				+");";

		if (database instanceof SQLiteDatabase) {
			SQLiteInstrumentation.execSQL(database, sql);
		} else {
			database.execSQL(sql);
		}

		sql = "CREATE TABLE feedback ("
				+"id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+"user_xid TEXT NOT NULL,"
				+"payload TEXT NOT NULL,"
				+"type TEXT NOT NULL,"
				+"comment TEXT,"
				+"timestamp INTEGER"
				+");";

		if (database instanceof SQLiteDatabase) {
			SQLiteInstrumentation.execSQL(database, sql);
		} else {
			database.execSQL(sql);
		}

		sql = "CREATE TABLE autolinks ("
				+"id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+"xid TEXT,"
				+"phrase TEXT ,"
				+"link_type TEXT"
				+");";

		if (database instanceof SQLiteDatabase) {
			SQLiteInstrumentation.execSQL(database, sql);
		} else {
			database.execSQL(sql);
		}

		sql = "CREATE TABLE dictionary ("
				+"id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+"xid TEXT,"
				+"title TEXT ,"
				+"translation TEXT"
				+");";

		if (database instanceof SQLiteDatabase) {
			SQLiteInstrumentation.execSQL(database, sql);
		} else {
			database.execSQL(sql);
		}


		// The composite key allows one favorites row per user and card; deleted is a stored
		// column, so a row can be marked instead of removed.
		sql = "CREATE TABLE favorites ("
				+"user_xid TEXT, "
				+"learningcard_xid TEXT, "
				+"timestamp INTEGER, "
				+"deleted INTEGER,"
				+"PRIMARY KEY (user_xid, learningcard_xid)"
				+");";

		if (database instanceof SQLiteDatabase) {
			SQLiteInstrumentation.execSQL(database, sql);
		} else {
			database.execSQL(sql);
		}
	}

	/**
	 * drops and recreates all tables if the version changed
	 */
	@Override
	public void onUpgrade(final SQLiteDatabase database, final int oldVersion, final int newVersion) {
		// Every table created in onCreate must be dropped here; one left out would still exist and
		// make its CREATE TABLE in onCreate fail.
		if (oldVersion != newVersion) { // update
			if (database instanceof SQLiteDatabase) {
				SQLiteInstrumentation.execSQL(database, "DROP TABLE IF EXISTS learningcards");
			} else {
				database.execSQL("DROP TABLE IF EXISTS learningcards");
			}
			if (database instanceof SQLiteDatabase) {
				SQLiteInstrumentation.execSQL(database, "DROP TABLE IF EXISTS personal_stats");
			} else {
				database.execSQL("DROP TABLE IF EXISTS personal_stats");
			}
			if (database instanceof SQLiteDatabase) {
				SQLiteInstrumentation.execSQL(database, "DROP TABLE IF EXISTS application_state");
			} else {
				database.execSQL("DROP TABLE IF EXISTS application_state");
			}
			if (database instanceof SQLiteDatabase) {
				SQLiteInstrumentation.execSQL(database, "DROP TABLE IF EXISTS upload_stats");
			} else {
				database.execSQL("DROP TABLE IF EXISTS upload_stats");
			}
			if (database instanceof SQLiteDatabase) {
				SQLiteInstrumentation.execSQL(database, "DROP TABLE IF EXISTS licence");
			} else {
				database.execSQL("DROP TABLE IF EXISTS licence");
			}
			if (database instanceof SQLiteDatabase) {
				SQLiteInstrumentation.execSQL(database, "DROP TABLE IF EXISTS user");
			} else {
				database.execSQL("DROP TABLE IF EXISTS user");
			}
			if (database instanceof SQLiteDatabase) {
				SQLiteInstrumentation.execSQL(database, "DROP TABLE IF EXISTS feedback");
			} else {
				database.execSQL("DROP TABLE IF EXISTS feedback");
			}
			if (database instanceof SQLiteDatabase) {
				SQLiteInstrumentation.execSQL(database, "DROP TABLE IF EXISTS autolinks");
			} else {
				database.execSQL("DROP TABLE IF EXISTS autolinks");
			}
			if (database instanceof SQLiteDatabase) {
				SQLiteInstrumentation.execSQL(database, "DROP TABLE IF EXISTS dictionary");
			} else {
				database.execSQL("DROP TABLE IF EXISTS dictionary");
			}
			if (database instanceof SQLiteDatabase) {
				SQLiteInstrumentation.execSQL(database, "DROP TABLE IF EXISTS favorites");
			} else {
				database.execSQL("DROP TABLE IF EXISTS favorites");
			}

			// Rebuilds the schema empty; no rows survive the version change.
			onCreate(database);
		}
	}
}
