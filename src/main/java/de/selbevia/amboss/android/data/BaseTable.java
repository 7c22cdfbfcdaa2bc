/*
 * Shared base for table wrappers: each subclass names its table, supplies a DatabaseHelper and
 * lists its columns, and inherits a row count plus open and close helpers. The database field is
 * shared state, set by openDatabase and read by subclass queries, so every query must be preceded
 * by openDatabase.
 */
package de.selbevia.amboss.android.data;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

/**
 * BaseTable providing database access and a row count for a table
 */
public abstract class BaseTable {

    protected SQLiteDatabase database;
    protected String tableName;
    protected DatabaseHelper helper;

    public BaseTable(String tableName, DatabaseHelper helper) {
        this.tableName = tableName;
        this.helper = helper;
    }

    /**
     * Counts rows by selecting every row with the subclass's columns and reading the cursor's
     * size, e.g. a table with 12 rows returns 12; any exception is logged under the table name and
     * the count stays 0.
     */
    public long count() {

        Cursor cursor = null;
        long count = 0;

        try {
            //open DB
            openDatabase();
            cursor = database instanceof SQLiteDatabase ? SQLiteInstrumentation.query(database, tableName, getColumns(), null, null, null, null, null) : database.query(tableName, getColumns(), null, null, null, null, null);
            count = cursor != null ? cursor.getCount() : 0;

        } catch (SQLException e) {
            Log.e(tableName, e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.e(tableName, e.getMessage());
        } catch (Exception e) {
            Log.e(tableName, e.getMessage());
        } finally {
            // The cursor is closed before the helper, because closing the helper closes the
            // database the cursor reads from.
            if (cursor != null) {
                cursor.close();
                closeDatabase();
            }
        }

        return count;
    }


    /**
     * define columns of table
     *
     * @return String[]
     */
    public abstract String[] getColumns();

    /**
     * open database connection
     *
     * @throws android.database.SQLException
     */
    public void openDatabase() throws SQLException {
        database = helper.getWritableDatabase();
    }

    /**
     * close database connection
     */
    public void closeDatabase() {
        helper.close();
    }


}
