/*
 * Persists a single application state record in the application_state table. saveState writes it
 * under a fixed _id, and loadState reads the first row back into an ApplicationState, turning
 * stored integer flags into booleans. Both methods open the database through the base table before
 * touching it.
 */
package de.selbevia.amboss.android.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

/**
 * Table for storage the ApplicationState object
 */
public class ApplicationStateTable extends BaseTable {

	/**
	 * Read order for loadState; _id is not listed, so it is written by saveState but never read
	 * back.
	 */
	public static final String[] columns = new String[] { "current_user_xid", "lc_version", "lc_last_update", "application_last_update", "force_lock",
		"force_lc_update", "application_update" };

	public ApplicationStateTable(Context context) {
		super("application_state", new DatabaseHelper(context));
	}

	/**
	 * Loads ApplicationState within database
	 *
	 * @return ApplicationState or null
	 */
	public ApplicationState loadState() {
		ApplicationState as = null;
		Cursor cursor = null;
		try {
			openDatabase();

			cursor = SQLiteInstrumentation.query(database, "application_state", columns, null,
					null, null, null, null);
			// No row means no state has been saved yet; the finally block still runs before null
			// is returned.
			if (cursor == null || cursor.getCount() <= 0)
				return null;

			as = new ApplicationState();
			// Only the first row is read; saveState always writes with _id 1.
			cursor.moveToFirst();

			as.setCurrentUserXid(cursor.getString(cursor.getColumnIndexOrThrow("current_user_xid")));
			as.setLcVersion(cursor.getLong(cursor.getColumnIndexOrThrow("lc_version")));
			as.setLcLastUpdate(cursor.getLong(cursor.getColumnIndexOrThrow("lc_last_update")));
			as.setApplicationLastUpdate(cursor.getLong(cursor.getColumnIndexOrThrow("application_last_update")));
			// Flags are stored as integers: a stored 1 gives true and 0 gives false.
			as.setForceLock(cursor.getInt(cursor.getColumnIndexOrThrow("force_lock")) > 0);
			as.setForceLcUpdate(cursor.getInt(cursor.getColumnIndexOrThrow("force_lc_update")) > 0);
			as.setApplicationUpdate(cursor.getInt(cursor.getColumnIndexOrThrow("application_update")) > 0);

		} catch (SQLException se) {
			Log.e(ApplicationStateTable.class.getSimpleName(), se.getMessage());
		} catch (IllegalArgumentException iae) {
			Log.e(ApplicationStateTable.class.getSimpleName(), iae.getMessage());
		} catch (Exception e) {
			Log.e(ApplicationStateTable.class.getSimpleName(), e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
				closeDatabase();
			}
		}
		return as;
	}

	/**
	 * Stores the appliation state into the database
	 *
	 * @param state State to be saved
	 */
	public void saveState(ApplicationState state) {

		openDatabase();

		ContentValues cv = new ContentValues();
		// Fixed key 1, so each save uses the same _id.
		cv.put("_id", 1);
		cv.put("current_user_xid", state.getCurrentUserXid());
		cv.put("lc_version", state.getLcVersion());
		cv.put("lc_last_update", state.getLcLastUpdate());
		cv.put("application_last_update", state.getApplicationLastUpdate());
		cv.put("force_lock", state.isForceLock());
		cv.put("force_lc_update", state.isForceLcUpdate());
		cv.put("application_update", state.isApplicationUpdate());

		// Nothing in this method is caught, so an exception thrown while saving reaches the
		// caller.
		SQLiteInstrumentation.replace(database, "application_state", null, cv);

		closeDatabase();
	}

	@Override
	public String[] getColumns() {
		return columns;
	}
}
