package de.selbevia.amboss.android.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FavoritesTable extends BaseTable {

	private static final String tag = FavoritesTable.class.getSimpleName();

	/**
	 * "deleted" is a soft delete: markDeleted only sets it, and isFavorite counts a row only while
	 * it is 0.
	 */
	public final static String[] columns = new String[] { "user_xid", "learningcard_xid", "timestamp", "deleted" };

	public FavoritesTable(Context context) {
		super("favorites", new DatabaseHelper(context));
	}

	/**
	 * Loads in favorites assinged to the given user
	 *
	 * @param user
	 *            the user whose favorites are loaded
	 * @return the list with the Favorites
	 */
	public List<Favorite> getFavorites(User user) {

		// An empty list, never null, comes back when no rows match or the query fails.
		List<Favorite> favorites = new ArrayList<>();
		Cursor cursor = null;

		try {
			openDatabase();

			// user must not be null. Rows marked deleted are returned too, so callers must check
			// isDeleted.
			cursor = SQLiteInstrumentation.query(database, "favorites", columns, "user_xid = ?", new String[] { user.getXid() }, null, null, null);
			if (cursor == null || cursor.getCount() <= 0)
				return favorites;

			while (cursor.moveToNext()) {
				Favorite fav = new Favorite();
				fav.setUserXid(cursor.getString(cursor.getColumnIndexOrThrow("user_xid")));
				fav.setLearningcardXid(cursor.getString(cursor.getColumnIndexOrThrow("learningcard_xid")));
				// timestamp holds epoch milliseconds, as written by add from
				// System.currentTimeMillis.
				fav.setTimestamp(new Date(cursor.getLong(cursor.getColumnIndexOrThrow("timestamp"))));
				fav.setDeleted(cursor.getInt(cursor.getColumnIndexOrThrow("deleted")) > 0);
				favorites.add(fav);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Log.d(tag, "ID: " + fav.getLearningcardXid() + ", timestamp: " + sdf.format(fav.getTimestamp()));
			}
		} catch (SQLException se) {
			Log.e(tag, se.getMessage());
		} catch (IllegalArgumentException iae) {
			Log.e(tag, iae.getMessage());
		} catch (Exception e) {
			Log.e(tag, e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
				closeDatabase();
			}
		}
		return favorites;
	}

	/**
	 * Add a new favorite entry for the given user and learningcard
	 *
	 * @param user
	 *            the user the entry belongs to
	 * @param learningcard
	 *            the learningcard that has been set as favorite
	 * @return <code>true</code> in case writing the entry was successful; <code>false</code> otherwise
	 */
	public boolean add(User user, LearningCard learningcard) {
		boolean written = false;
		// This call is outside the try, so a failure to open reaches the caller instead of
		// returning false.
		openDatabase();
		try {
			ContentValues cv = new ContentValues();
			cv.put("user_xid", user.getXid());
			cv.put("learningcard_xid", learningcard.getXid());
			// A new entry always starts undeleted, stamped with the current time.
			cv.put("deleted", false);
			cv.put("timestamp", System.currentTimeMillis());
			SQLiteInstrumentation.replace(database, "favorites", null, cv);
			// Set only when replace returns without throwing.
			written = true;
			Log.i(tag, "Saved favorite for learningcard: " + learningcard.getXid() + " to database");
		} catch (Exception e) {
			Log.e(tag, e.getMessage());
		} finally {
			closeDatabase();
		}
		return written;
	}

	/**
	 * Marks an entry linking the given user and learningcard as deleted
	 *
	 * @param user
	 *            the user the favorite belongs to
	 * @param learningcard
	 *            the learningcard that has been marked as a favorite for the user
	 * @return <code>true</code> in case updating the entry has been done successfully
	 */
	public boolean markDeleted(User user, LearningCard learningcard) {
		boolean updated = false;
		openDatabase();
		try {
			ContentValues cv = new ContentValues();
			cv.put("deleted", true);
			// Only the flag changes; the timestamp is kept. If no row matches, the method returns
			// false.
			int countUpdated = SQLiteInstrumentation.update(database, "favorites", cv, "user_xid = ? AND learningcard_xid = ?", new String[] { user.getXid(),
				learningcard.getXid() });
			if (countUpdated <= 0) {
				// The early return still runs finally, so the database is closed.
				return updated;
			}
			updated = true;
			Log.i(tag, "Set delete status on Favorite for user: " + user + " and learningcard: " + learningcard);
		} catch (Exception e) {
			Log.e(tag, e.getMessage());
		} finally {
			closeDatabase();
		}
		return updated;
	}

	/**
	 * Checks if the learningcard has been set as a favorite for the user
	 *
	 * @param user
	 *            the user to check the status for
	 * @param xid
	 *            the xid for the learningcard
	 * @return <code>true</code> if the entry exists and is not deleted; <code>false</code> otherwise
	 */
	public boolean isFavorite(User user, String xid) {

		boolean exists = false;
		Cursor cursor = null;

		try {
			openDatabase();
			// Only the first matching row is examined.
			cursor = SQLiteInstrumentation.query(database, "favorites", columns, "user_xid = ? AND learningcard_xid = ?", new String[] { user.getXid(), xid }, null, null,
				null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				// Both a missing entry and one marked deleted give false.
				exists = (cursor.getInt(cursor.getColumnIndexOrThrow("deleted")) == 0);
			}
		} catch (SQLException se) {
			Log.e(tag, se.getMessage());
		} catch (IllegalArgumentException iae) {
			Log.e(tag, iae.getMessage());
		} catch (Exception e) {
			Log.e(tag, "" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
				closeDatabase();
			}
		}
		return exists;
	}

	@Override
	public String[] getColumns() {
		return columns;
	}
}
