/*
 * Reads and writes Licence records in the licence table through the inherited database handle.
 * findByUserXid maps the first non-deleted row for a user into a Licence. saveLicence inserts or
 * updates depending on Licence.isNew, then clears the user held by AppSession. The licence type is
 * stored as the enum constant's name.
 */
package de.selbevia.amboss.android.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import de.selbevia.amboss.android.session.AppSession;

public class LicenceTable extends BaseTable {

	/**
	 * Includes deleted, which findByUserXid filters on but never maps into the Licence.
	 */
	public static final String[] columns = {
		"_id", "user_xid", "licence_end", "licence_type", "mobile_licence_end", "offline_authorization_for_days",
		"offline_authorization_until", "offline_authorization_until_server", "deleted"
	};

	public LicenceTable(Context context) {
		super("licence" ,new DatabaseHelper(context));
	}

	/**
	 * Returns the first row with this user_xid and deleted=0, or null when there is none or an
	 * exception was logged; no ordering is given, so with several such rows the choice rests on
	 * the query's order.
	 */
	public Licence findByUserXid(String userXid) {
		Cursor c = null;
		Licence lic = null;
		try {
			this.openDatabase();
			String args[] = { userXid };
			if (!(this.database instanceof SQLiteDatabase)) {
				c = this.database.query("licence", columns, "user_xid = ? AND deleted=0", args, null, null, null);
			} else {
				c = SQLiteInstrumentation.query((SQLiteDatabase) this.database, "licence", columns, "user_xid = ? AND deleted=0", args, null, null, null);
			}
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				lic = new Licence();
				lic.setId(c.getInt(c.getColumnIndexOrThrow("_id")));
				lic.setUserXid(c.getString(c.getColumnIndexOrThrow("user_xid")));
				lic.setLicenceEnd(c.getLong(c.getColumnIndexOrThrow("licence_end")));
				lic.setMobileLicenceEnd(c.getLong(c.getColumnIndexOrThrow("mobile_licence_end")));
				String licenceType = c.getString(c.getColumnIndexOrThrow("licence_type"));
				// A null stored type leaves licenseType null, matching what saveLicence writes for
				// a null type.
				if (licenceType != null) {
					// valueOf needs the stored text to equal a constant name exactly, as
					// saveLicence writes it with toString.
					lic.setLicenseType(Licence.LicenseType.valueOf(licenceType));
				}
				lic.setOfflineAuthorizationForDays(c.getInt(c.getColumnIndexOrThrow("offline_authorization_for_days")));
				lic.setOfflineAuthorizationUntil(c.getLong(c.getColumnIndexOrThrow("offline_authorization_until")));
				lic.setOfflineAuthorizationUntilServer(c.getLong(c.getColumnIndexOrThrow("offline_authorization_until_server")));
			}
		} catch (SQLException e) {
			Log.e("LicenceTable", e.getMessage());
		} catch(IllegalArgumentException ex) {
			Log.e("LicenceTable", ex.getMessage());
		} catch (Exception e) {
			Log.e("LicenceTable", e.getMessage());
		} finally {
			if (c != null) {
				c.close();
				this.closeDatabase();
			}
		}

		return lic;
	}

	/**
	 * return true on success(either updated or inserted), otherwise false
	 */
	public boolean saveLicence(Licence lic) {
		// Stays true unless the insert or update below reports no row written.
		boolean success = true;
		this.openDatabase();
		ContentValues values = new ContentValues();
		values.put("user_xid", lic.getUserXid());
		values.put("licence_end", lic.getLicenceEnd());
		// Stores the enum name, or null when no type is set.
		values.put("licence_type", lic.getLicenseType() != null ? lic.getLicenseType().toString() : null);
		values.put("offline_authorization_for_days", lic.getOfflineAuthorizationForDays());
		values.put("offline_authorization_until", lic.getOfflineAuthorizationUntil());
		values.put("offline_authorization_until_server", lic.getOfflineAuthorizationUntilServer());
		values.put("mobile_licence_end", lic.getMobileLicenceEnd());

		// An id of 0 means the licence was never stored, so it is inserted; any other id updates
		// the row with that _id.
		if (lic.isNew()) {
			long id = 0;
			if (!(this.database instanceof SQLiteDatabase)) {
				id = this.database.insert("licence",null,values);
			} else {
				id = SQLiteInstrumentation.insert((SQLiteDatabase) this.database, "licence",null,values);
			}
			// SQLiteDatabase.insert returns the new row id, or -1 on failure.
			if (id > 0) {
				// Storing the row id makes the next save of this object an update.
				lic.setId(id);
			} else {
				success = false;
			}
		} else {
			String[] args = {String.valueOf(lic.getId())};
			int count = 0;
			if (!(this.database instanceof SQLiteDatabase)) {
				count = this.database.update("licence", values, "_id=?", args);
			} else {
				count = SQLiteInstrumentation.update((SQLiteDatabase) this.database, "licence", values, "_id=?", args);
			}
			// update returns the number of rows changed, so 0 means no row had this _id.
			if (count <= 0) {
				success = false;
			}
		}

		this.closeDatabase();
		// The session's user is cleared after every save, whether it succeeded or not.
		AppSession.getInstance().setUser(null);
		return success;
	}

	@Override
	public String[] getColumns() {
		return columns;
	}
}
