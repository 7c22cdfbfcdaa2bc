/*
 * Rebuilds the dictionary table from an array of entries. replaceAll drops and recreates the
 * table, then inserts each entry's xid, title and translation inside one transaction, and closes
 * the database afterwards whatever the outcome.
 */
package de.selbevia.amboss.android.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.util.Log;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

/**
 * Table for storage the dictionary object
 */
public class DictionaryTable extends BaseTable {

	private static final String tag = DictionaryTable.class.getSimpleName();

	public final static String[] columns = new String[] { "xid", "title", "translation" };

	public DictionaryTable(Context context) {
		super("dictionary", new DatabaseHelper(context));
	}

	/**
	 * Deletes all existing entries and replaces them with the entries from the array database
	 *
	 * @param entries
	 *            Array with dictionary entries
	 */
	public void replaceAll(DictionaryEntry[] entries) {
		try {
			openDatabase();
			// Drop and create run before the transaction, so a failure during the inserts leaves
			// an empty table rather than the old rows.
			SQLiteInstrumentation.execSQL(database, "DROP TABLE IF EXISTS dictionary");
			SQLiteInstrumentation.execSQL(database, "CREATE TABLE dictionary" + " (id INTEGER PRIMARY KEY AUTOINCREMENT, xid TEXT," + "title TEXT ,translation TEXT" + ");");
			database.beginTransaction();
			try {
				for (DictionaryEntry entry : entries) {
					ContentValues cv = new ContentValues();
					cv.put("xid", entry.getXid());
					cv.put("title", entry.getTitle());
					cv.put("translation", entry.getTranslation());
					SQLiteInstrumentation.insert(database, "dictionary", null, cv);
				}
				// Without this call, endTransaction rolls back every insert of this batch.
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
		} catch (SQLException se) {
			Log.e(tag, se.getMessage());
		} catch (IllegalArgumentException iae) {
			Log.e(tag, iae.getMessage());
		} catch (Exception e) {
			// A null array or null entry also ends up here as a logged error.
			Log.e(tag, e.getMessage());
		} finally {
			closeDatabase();
		}
	}

	@Override
	public String[] getColumns() {
		return columns;
	}
}
