/*
 * Lists the feedback column names; its protected constructor passes no table name or helper to the
 * base.
 */
package de.selbevia.amboss.android.data;

public class FeedbackTable extends BaseTable {

	public final static String[] columns = new String[] { "user_xid", "payload", "type", "comment", "timestamp" };

	protected FeedbackTable() {
		super(null, null);
	}

	@Override
	public String[] getColumns() {
		return columns;
	}
}
