/*
 * Holds one favorites row in memory: which user marked which learning card, when, and whether it
 * is flagged deleted; the table stores timestamp as INTEGER, so conversion to Date happens outside
 * this class.
 */
package de.selbevia.amboss.android.data;

import java.util.Date;

public class Favorite {

	private String userXid;

	private String learningcardXid;

	private Date timestamp;

	private boolean deleted;

	public String getUserXid() {
		return userXid;
	}

	public void setUserXid(String userXid) {
		this.userXid = userXid;
	}

	public String getLearningcardXid() {
		return learningcardXid;
	}

	public void setLearningcardXid(String learningcardXid) {
		this.learningcardXid = learningcardXid;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
}
