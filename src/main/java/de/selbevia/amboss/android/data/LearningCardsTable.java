/*
 * Stores and reads learning cards in the learningcards SQLite table through the database handle
 * inherited from BaseTable. The phrase search joins the autolinks table to map phrases to cards,
 * and both cursor queries return an open cursor with an _id and title column. The lookup methods
 * turn rows into LearningCard objects, and replaceCards drops, recreates and refills the whole
 * table. The methods call openDatabase before touching the table; the cursor-returning queries
 * leave the database open for the caller's cursor, while the others close it in finally. SQL and
 * argument errors are caught and logged, so failures show up as null or empty results.
 */
package de.selbevia.amboss.android.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LearningCardsTable extends BaseTable {

    private static final String TAG = "LearningCardsTable";
    /**
     * Columns read by getAllCards, getCardByXid and loadCardsByXids and returned by getColumns;
     * the autoincrement id column created in replaceCards is not among them.
     */
    public static final String[] columns = {"xid", "type", "title", "content", "equal", "impact_score", "impact_points", "updated_at", "version"};

    /**
     * Each instance gets its own DatabaseHelper and is bound to the table name learningcards.
     */
    public LearningCardsTable(Context context) {
        super("learningcards", new DatabaseHelper(context));
    }

    /**
     * Returns a cursor of cards linked to a phrase, one row per card xid, exposed as _id with its
     * title; only autolinks rows with link_type 'card' count. The caller owns the cursor and must
     * close it, and the database is left open here so the cursor stays readable. Returns null when
     * any exception was caught.
     */
    public Cursor queryCardsByPhraseMatch(String phrase, boolean isPartial) {
        // The %s slot only ever receives the operator; the phrase itself is bound through the ?
        // argument. group by collapses several matching autolinks for the same card into one row.
        String BASE_QUERY = "SELECT lc.xid as _id, lc.title FROM autolinks AS al LEFT JOIN learningcards as lc on al.xid=lc.xid WHERE al.phrase %s ? AND link_type='card' group by lc.xid";

        Cursor cursor = null;
        try {
            openDatabase();
            String[] args = {phrase};
            String sign = "=";

            // Partial matching wraps the phrase in % wildcards, e.g. "heart" becomes "%heart%",
            // which matches any phrase containing it; a % or _ inside the phrase also acts as a
            // wildcard.
            if (isPartial) {
                args[0] = "%" + phrase + "%";
                sign = "LIKE";
            }

            // With an exact match this yields "... WHERE al.phrase = ? AND link_type='card' group
            // by lc.xid".
            final String sql = String.format(BASE_QUERY, sign);

            Log.d(TAG, "DB: query = \n" + sql);
            // When the handle is an SQLiteDatabase the call goes through the SQLiteInstrumentation
            // wrapper; otherwise it is made on the handle directly. The same split recurs at every
            // database call in this class.
            if (!(this.database instanceof SQLiteDatabase)) {
                cursor = this.database.rawQuery(sql, args);
            } else {
                cursor = SQLiteInstrumentation.rawQuery(this.database, sql, args);
            }
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage());
        } catch (IllegalArgumentException ex) {
            Log.e(TAG, ex.getMessage());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return cursor;
    }

    /**
     * Always uses partial LIKE matching.
     */
    public Cursor queryCardsByPhrase(String query) {
        return queryCardsByPhraseMatch(query, true);
    }

    /**
     * Returns a cursor of _id and title for the given xids. For a null or empty list it returns
     * null without opening the database; the caller closes a returned cursor, and the database
     * stays open.
     */
    public Cursor queryCardsByXidList(List<String> xids) {
        Cursor cursor = null;
        StringBuilder xidInBuilder;
        if (xids != null && !xids.isEmpty()) {
            xidInBuilder = new StringBuilder();
            xidInBuilder.append("(");

            // Tracks whether an element was already written, so a comma precedes every xid but the
            // first; e.g. a and b'c give ('a','b''c').
            boolean isMore = false;
            for (String xid : xids) {
                // quotes are doubled so the xid stays inside its SQL literal
                String escapedXid = String.valueOf(xid).replace("'", "''");
                if (!isMore) {
                    isMore = true;
                    xidInBuilder.append("'")
                            .append(escapedXid)
                            .append("'");
                } else {
                    xidInBuilder.append(",")
                            .append("'")
                            .append(escapedXid)
                            .append("'");
                }
            }
            xidInBuilder.append(")");

            try {
                openDatabase();
                // The xids are inlined as literals, so no bind arguments are passed below.
                final String sql = "SELECT xid as _id, title FROM learningcards WHERE xid in " + xidInBuilder.toString();

                Log.d(TAG, "DB: query = \n" + sql);
                if (!(this.database instanceof SQLiteDatabase)) {
                    cursor = this.database.rawQuery(sql, null);
                } else {
                    cursor = SQLiteInstrumentation.rawQuery(this.database, sql, null);
                }
            } catch (SQLException e) {
                Log.e(TAG, e.getMessage());
            } catch (IllegalArgumentException ex) {
                Log.e(TAG, ex.getMessage());
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return cursor;
    }

    /**
     * Replaces the whole table: it is dropped and recreated, then every card is inserted. The drop
     * and create run before the transaction, so an exception while inserting, such as a null array
     * or a null card, rolls back only the inserts and leaves the new table empty.
     */
    public void replaceCards(LearningCard[] cards) {
        try {
            openDatabase();
            final String DROP = "DROP TABLE IF EXISTS learningcards";

            if (!(this.database instanceof SQLiteDatabase)) {
                this.database.execSQL(DROP);
            } else {
                SQLiteInstrumentation.execSQL(this.database, DROP);
            }

            // impact_points and version are INTEGER columns; the readers fetch them with
            // getString, which gives their decimal text, e.g. 3 becomes "3".
            final String CREATE = "CREATE TABLE learningcards " +
                    "(" +
                    " id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "xid TEXT NOT NULL," +
                    "type TEXT NOT NULL," +
                    "title TEXT NOT NULL," +
                    "content TEXT," +
                    "equal TEXT," +
                    "impact_score TEXT," +
                    "impact_points INTEGER," +
                    "updated_at TEXT," +
                    "version INTEGER" +
                    ");";

            if (!(this.database instanceof SQLiteDatabase)) {
                this.database.execSQL(CREATE);
            } else {
                SQLiteInstrumentation.execSQL(this.database, CREATE);
            }

            // All inserts commit together at endTransaction, and only if the loop finished and
            // setTransactionSuccessful was reached; otherwise they are rolled back.
            this.database.beginTransaction();
            try {
                for (LearningCard card : cards) {
                    ContentValues cv = new ContentValues();
                    cv.put("xid", card.getXid());
                    cv.put("type", card.getType());
                    cv.put("title", card.getTitle());
                    cv.put("content", card.getContent());
                    cv.put("equal", card.getEqual());
                    cv.put("impact_score", card.getImpactScore());
                    cv.put("impact_points", card.getImpactPoints());
                    cv.put("updated_at", card.getUpdatedAt());
                    cv.put("version", card.getVersion());

                    if (!(this.database instanceof SQLiteDatabase)) {
                        this.database.insert("learningcards", null, cv);
                    } else {
                        SQLiteInstrumentation.insert(this.database, "learningcards", null, cv);
                    }

                }

                this.database.setTransactionSuccessful();
            } finally {
                this.database.endTransaction();
            }
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage());
        } catch (IllegalArgumentException ex) {
            Log.e(TAG, ex.getMessage());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            // Runs on success and on every caught error, so the database is closed however
            // replaceCards ends.
            closeDatabase();
        }
    }

    /**
     * Reads every row into a new LearningCard, in the order the query returns them, since no
     * ordering is given. Returns an empty list for an empty table; if an error occurs mid-way, the
     * cards read so far are still returned.
     */
    public List<LearningCard> getAllCards() {

        List<LearningCard> retList = new ArrayList<LearningCard>();
        Cursor cur = null;
        try {
            openDatabase();
            if (!(this.database instanceof SQLiteDatabase)) {
                cur = this.database.query("learningcards", columns, null, null, null, null, null);
            } else {
                cur = SQLiteInstrumentation.query(this.database, "learningcards", columns, null, null, null, null, null);
            }
            if (cur != null && cur.getCount() > 0) {
                while (cur.moveToNext()) {

                    String xid = cur.getString(cur.getColumnIndexOrThrow("xid"));
                    String type = cur.getString(cur.getColumnIndexOrThrow("type"));
                    String title = cur.getString(cur.getColumnIndexOrThrow("title"));
                    String equal = cur.getString(cur.getColumnIndexOrThrow("equal"));
                    String impactScore = cur.getString(cur.getColumnIndexOrThrow("impact_score"));
                    String impactPoint = cur.getString(cur.getColumnIndexOrThrow("impact_points"));
                    String content = cur.getString(cur.getColumnIndexOrThrow("content"));
                    String updatedAt = cur.getString(cur.getColumnIndexOrThrow("updated_at"));
                    String version = cur.getString(cur.getColumnIndexOrThrow("version"));
                    LearningCard learningCard = new LearningCard();
                    learningCard.setXid(xid);
                    learningCard.setType(type);
                    learningCard.setTitle(title);
                    learningCard.setEqual(equal);
                    learningCard.setImpactScore(impactScore);
                    learningCard.setImpactPoints(impactPoint);
                    learningCard.setContent(content);
                    learningCard.setUpdatedAt(updatedAt);
                    learningCard.setVersion(version);
                    retList.add(learningCard);
                }
            }

        } catch (SQLException e) {
            Log.e(TAG, e.getMessage());
        } catch (IllegalArgumentException ex) {
            Log.e(TAG, ex.getMessage());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            // The cursor is closed before the database, on every path.
            if (cur != null) {
                cur.close();
            }
            closeDatabase();
        }
        return retList;
    }

    /**
     * Returns the card for one xid, or null when no row matches or an error was logged. The query
     * is distinct, so rows equal in all nine columns count once, and only the first row is read.
     * The xid is set from the argument rather than read back.
     */
    public LearningCard getCardByXid(String xid) {
        Cursor cur = null;
        LearningCard card = null;
        try {
            openDatabase();
            if (!(this.database instanceof SQLiteDatabase)) {
                cur = this.database.query(true, "learningcards", columns, "xid= ?", new String[]{xid}, null, null, null, null);
            } else {
                cur = SQLiteInstrumentation.query(this.database, true, "learningcards", columns, "xid= ?", new String[]{xid}, null, null, null, null);
            }
            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();
                card = new LearningCard();
                card.setXid(xid);
                card.setType(cur.getString(cur.getColumnIndexOrThrow("type")));
                card.setTitle(cur.getString(cur.getColumnIndexOrThrow("title")));
                card.setEqual(cur.getString(cur.getColumnIndexOrThrow("equal")));
                card.setImpactScore(cur.getString(cur.getColumnIndexOrThrow("impact_score")));
                card.setImpactPoints(cur.getString(cur.getColumnIndexOrThrow("impact_points")));
                card.setContent(cur.getString(cur.getColumnIndexOrThrow("content")));
                card.setUpdatedAt(cur.getString(cur.getColumnIndexOrThrow("updated_at")));
                card.setVersion(cur.getString(cur.getColumnIndexOrThrow("version")));

            }
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage());
        } catch (IllegalArgumentException ex) {
            Log.e(TAG, ex.getMessage());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            if (cur != null) {
                cur.close();
            }
            closeDatabase();
        }
        return card;
    }

    /**
     * A null list throws NullPointerException here, outside any try block. The array passed on is
     * a fresh copy, so the caller's list is not changed by the quoting in loadCardsByXids.
     */
    public List<LearningCard> getCardsByXids(List<String> xids) {

        return loadCardsByXids(xids.toArray(new String[0]));
    }

    /**
     * Loads cards for the given xids as LearningCard objects, with the same empty-list and
     * partial-list behaviour on errors as getAllCards. The passed array is rewritten in place:
     * each element becomes its quoted SQL literal.
     */
    public List<LearningCard> loadCardsByXids(String[] xids) {
        Cursor cur = null;
        List<LearningCard> retList = new ArrayList<>();

        for (int i = 0; i < xids.length; i++) {
            // quotes are doubled so the xid stays inside its SQL literal
            xids[i] = "'" + String.valueOf(xids[i]).replace("'", "''") + "'";
        }

        // Arrays.toString gives "['a', 'b']"; swapping the brackets turns it into the IN list
        // "('a', 'b')".
        String xidInString = Arrays.toString(xids)
                .replace("[", "(")
                .replace("]", ")");

        try {
            openDatabase();

            // The values are inlined, so the query passes null as its selection arguments.
            String where = "xid in " + xidInString;
            if (!(this.database instanceof SQLiteDatabase)) {
                cur = this.database.query("learningcards", columns, where, null, null, null, null);
            } else {
                cur = SQLiteInstrumentation.query(this.database, "learningcards", columns, where, null, null, null, null);
            }
            if (cur != null && cur.getCount() > 0) {
                while (cur.moveToNext()) {

                    String xid = cur.getString(cur.getColumnIndexOrThrow("xid"));
                    String type = cur.getString(cur.getColumnIndexOrThrow("type"));
                    String title = cur.getString(cur.getColumnIndexOrThrow("title"));
                    String equal = cur.getString(cur.getColumnIndexOrThrow("equal"));
                    String impactScore = cur.getString(cur.getColumnIndexOrThrow("impact_score"));
                    String impactPoint = cur.getString(cur.getColumnIndexOrThrow("impact_points"));
                    String content = cur.getString(cur.getColumnIndexOrThrow("content"));
                    String updatedAt = cur.getString(cur.getColumnIndexOrThrow("updated_at"));
                    String version = cur.getString(cur.getColumnIndexOrThrow("version"));

                    LearningCard learningCard = new LearningCard();
                    learningCard.setXid(xid);
                    learningCard.setType(type);
                    learningCard.setTitle(title);
                    learningCard.setEqual(equal);
                    learningCard.setImpactScore(impactScore);
                    learningCard.setImpactPoints(impactPoint);
                    learningCard.setContent(content);
                    learningCard.setUpdatedAt(updatedAt);
                    learningCard.setVersion(version);

                    retList.add(learningCard);
                }
            }

        } catch (SQLException e) {
            Log.e(TAG, e.getMessage());
        } catch (IllegalArgumentException ex) {
            Log.e(TAG, ex.getMessage());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            if (cur != null) {
                cur.close();
            }
            closeDatabase();
        }
        return retList;
    }

    /**
     * Returns the shared static array itself, not a copy.
     */
    @Override
    public String[] getColumns() {
        return columns;
    }
}
