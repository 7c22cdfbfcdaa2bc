/*
 * Gives BaseTable the seven upload_stats columns in table order; its protected constructor passes
 * null for both table name and helper.
 */
package de.selbevia.amboss.android.data;

/**
 * UploadStatsTable for learningcard upload statistics
 */
public class UploadStatsTable extends BaseTable {

    public static final String[] columns = new String[]{"Id","user_xid", "learningcard_xid", "read_at", "time_spent", "request_query", "request_learningcard_xid"};

    @Override
    public String[] getColumns() {
        return columns;
    }

    protected UploadStatsTable() {
        super(null, null);
    }
}
