/*
 * Declares the personal-statistics column names for BaseTable; its only constructor is protected
 * and passes a null table name and a null helper.
 */
package de.selbevia.amboss.android.data;

public class PersonalStatsTable extends BaseTable {

	public static final String[] columns = {
			"learningcard_xid", "user_xid", "count_readings", "last_read_at", "question_progress", "question_score", "study_recommendation"
	};


	@Override
	public String[] getColumns() {
		return columns;
	}

	protected PersonalStatsTable () {
		super(null, null);
	}
}
