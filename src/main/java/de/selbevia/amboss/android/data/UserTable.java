/*
 * Reads and writes rows of the user table, at most one per xid, through BaseTable's shared
 * connection. findUser looks a user up by xid and returns null on no match or an error before any
 * row is read; saveUser inserts or replaces the row and then sets AppSession's user to null. Each
 * method opens the database itself and closes the helper when done.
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

/**
 * UserTable to insert, update and find logged user in database
 *
 * @extends BaseTable
 */
public class UserTable extends BaseTable {

    public static final String[] columns = new String[]{"xid", "email", "first_name", "last_name", "uservoice_id", "token"};

    /**
     * Builds its own DatabaseHelper from the context, so each UserTable owns a separate helper.
     */
    public UserTable(Context context) {
        super("user", new DatabaseHelper(context));
    }


    /**
     * find user by xid
     *
     * @param userXid String
     * @return User user from database
     */
    public User findUser(String userXid) {

        User user = null;

        Cursor cursor = null;
        try {
            //open DB
            openDatabase();
            //get user by xid
            String[] selectionArgs = new String[]{userXid};
            // The xid is passed as a bound argument, not concatenated into the SQL; since xid is
            // the primary key, at most one row comes back.
            cursor = database instanceof SQLiteDatabase ? SQLiteInstrumentation.query(database, "user", columns, "xid = ?", selectionArgs, null, null, null) : database.query("user", columns, "xid = ?", selectionArgs, null, null, null);


            if (cursor != null && cursor.getCount() > 0) {
                //if found move to first row
                cursor.moveToFirst();

                //insert data to user object
                user = new User();
                // Columns are fetched by name, so their order in columns does not matter; a
                // missing name throws IllegalArgumentException, caught below, and the partly
                // filled user is returned.
                user.setXid((cursor.getString(cursor.getColumnIndexOrThrow("xid"))));
                user.setEmail((cursor.getString(cursor.getColumnIndexOrThrow("email"))));
                user.setFirstName((cursor.getString(cursor.getColumnIndexOrThrow("first_name"))));
                user.setLastName((cursor.getString(cursor.getColumnIndexOrThrow("last_name"))));
                user.setUservoiceId((cursor.getString(cursor.getColumnIndexOrThrow("uservoice_id"))));
                user.setToken((cursor.getString(cursor.getColumnIndexOrThrow("token"))));

            }

        } catch (SQLException e) {
            Log.e("UserTable", e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.e("UserTable", e.getMessage());
        } catch (Exception e) {
            Log.e("UserTable", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
                closeDatabase();
            }
        }

        return user;
    }

    /**
     * Insert user to Database
     *
     * @param user User object
     */
    public void saveUser(User user) {

        //open DB
        openDatabase();

        // licence is not written, so it does not survive a save and load. Null fields become SQL
        // NULL, which the NOT NULL email column rejects.
        ContentValues newValues = new ContentValues();
        newValues.put("xid", user.getXid());
        newValues.put("email", user.getEmail());
        newValues.put("token", user.getToken());
        newValues.put("first_name", user.getFirstName());
        newValues.put("last_name", user.getLastName());
        newValues.put("uservoice_id", user.getUservoiceId());

        //insert or replace values
        if (database instanceof SQLiteDatabase) {
            // replace runs INSERT OR REPLACE: an existing row with the same xid, or with the same
            // email under another xid, is deleted before the new row goes in.
            SQLiteInstrumentation.replace(database, "user", null, newValues);
        } else {
            database.replace("user", null, newValues);
        }
        //close db
        closeDatabase();

        //clear session user
        AppSession.getInstance().setUser(null);
    }

    @Override
    public String[] getColumns() {
        return columns;
    }

}
