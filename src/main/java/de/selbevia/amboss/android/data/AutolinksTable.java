package de.selbevia.amboss.android.data;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

public class AutolinksTable extends BaseTable {

	private static final String tag = AutolinksTable.class.getSimpleName();

	public final static String[] columns = new String[] { "xid", "phrase", "link_type" };

	public AutolinksTable(Context context) {
		super("autolinks", new DatabaseHelper(context));
	}

	/**
	 * Deletes all existing entries and replaces them with the entries from the array database
	 *
	 * @param entries
	 *            Array with autolink entries
	 */
	public void replaceAll(Autolink[] entries) {
		try {
			openDatabase();
			// Drop and create run before the transaction starts, so a later insert failure does
			// not bring back the old rows.
			SQLiteInstrumentation.execSQL(database, "DROP TABLE IF EXISTS autolinks");
			SQLiteInstrumentation.execSQL(database, "CREATE TABLE autolinks"
					+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, xid TEXT,"
					+ "phrase TEXT ,link_type TEXT" + ");");
			// All inserts go into one transaction so the rows are committed together rather than
			// one write per row.
			database.beginTransaction();
			try {
				// entries must not be null. An empty array leaves an empty table.
				for (Autolink entry : entries) {
					ContentValues cv = new ContentValues();
					cv.put("xid", entry.getXid());
					cv.put("phrase", entry.getPhrase());
					// A null type throws here; the inserts are rolled back and the generic catch
					// below only logs it.
					cv.put("link_type", entry.getType().toString());
					SQLiteInstrumentation.insert(database, "autolinks", null, cv);
				}
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
		} catch (SQLException se) {
			Log.e(tag, se.getMessage());
		} catch (IllegalArgumentException iae) {
			Log.e(tag, iae.getMessage());
		} catch (Exception e) {
			Log.e(tag, e.getMessage());
		} finally {
			closeDatabase();
		}
	}

	/**
	 * Search the autolink table for partial string matches of learningcard links - using a query that returns
	 * search suggestion columns
	 * <ul>
	 * <li>BaseColumns._ID</li>
	 * <li>SearchManager#SUGGEST_COLUMN_TEXT_1</li>
	 * <li>SearchManager#SUGGEST_COLUMN_TEXT_2</li>
	 * <li>SearchManager#SUGGEST_COLUMN_INTENT_EXTRA_DATA</li>
	 * <li>SearchManager#SUGGEST_COLUMN_ICON_1</li>
	 * </ul>
	 *
	 * @param query
	 *            the (partial) query string for the phrase
	 * @return the cursor for the entries found, or NULL if the query failed
	 */
	public Cursor search(String query) {
		Cursor cursor = null;
		String sqlQuery = "";
		try {
			openDatabase();
			StringBuilder sqlBuilder = new StringBuilder();
			// The aliases are the search suggestion column names, and _id is the row id a cursor
			// adapter requires.
			sqlBuilder.append("SELECT p.id as _id");
			sqlBuilder.append(", p.phrase as ").append(SearchManager.SUGGEST_COLUMN_TEXT_1);
			// The LEFT JOIN keeps phrases with no matching card. For those, lc.title is NULL and
			// SQLite's || makes the whole text NULL. With a title "Heart" the text is "(->
			// Heart)".
			sqlBuilder.append(", '(-> ' || lc.title || ')' as ").append(SearchManager.SUGGEST_COLUMN_TEXT_2);
			sqlBuilder.append(", p.phrase as ").append(SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA);
			sqlBuilder.append(", ").append("'android.resource://de.selbevia.amboss.android/2130837699'");
			sqlBuilder.append(" as ").append(SearchManager.SUGGEST_COLUMN_ICON_1);
			sqlBuilder.append(" FROM ").append("autolinks").append(" as p");
			sqlBuilder.append(" LEFT JOIN ").append("learningcards").append(" as lc");
			sqlBuilder.append(" ON p.xid=lc.xid");
			sqlBuilder.append(" WHERE ").append("phrase").append(" LIKE ?");
			sqlBuilder.append(" AND ").append("link_type").append("='").append("card").append("'");
			sqlQuery = sqlBuilder.toString();
			Log.d(tag, "DB: query = \n" + sqlQuery);
			// The text is bound as a parameter and wrapped in %, so "card" becomes "%card%" and
			// matches anywhere in the phrase. A % or _ inside the query still acts as a wildcard.
			cursor = SQLiteInstrumentation.rawQuery(database, sqlQuery, new String[] { "%" + query + "%" });
		} catch (SQLException se) {
			Log.e(tag, se.getMessage());
		} catch (IllegalArgumentException iae) {
			Log.e(tag, iae.getMessage());
		} catch (Exception e) {
			Log.e(tag, e.getMessage());
		}
		// The database stays open because the cursor still reads from it; the caller must close
		// the cursor. Returns null if building or running the query threw.
		return cursor;
	}

	@Override
	public String[] getColumns() {
		return columns;
	}
}
