/*
 * Plain mutable holder for one learning card, mapped by Gson: fields without annotation take their
 * JSON key from the field name, while the three annotated fields read snake_case keys. Every
 * value, numbers and timestamps included, is kept as a string, so callers parse what they need.
 * The xid identifies a card when it is opened, and type is the key the library groups cards by.
 */
package de.selbevia.amboss.android.data;

import com.google.gson.annotations.SerializedName;

/**
 * backendobject: LearningCard, read from lcmeta.json and stored in the learningcards table.
 */
public class LearningCard {

	private String xid;

	private String type;

	private String title;

	private String content;

	private String equal;

	/**
	 * Kept as the raw string from the JSON; no range or number check happens here.
	 */
	@SerializedName(value = "impact_score")
	private String impactScore;

	@SerializedName(value = "impact_points")
	private String impactPoints;

	/**
	 * Stored as received; no date parsing or format check happens here.
	 */
	@SerializedName(value = "updated_at")
	private String updatedAt;

	private String version;

	public String getXid() {
		return xid;
	}

	public void setXid(String xid) {
		this.xid = xid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getEqual() {
		return equal;
	}

	public void setEqual(String equal) {
		this.equal = equal;
	}

	public String getImpactScore() {
		return impactScore;
	}

	public void setImpactScore(String impactScore) {
		this.impactScore = impactScore;
	}

	public String getImpactPoints() {
		return impactPoints;
	}

	public void setImpactPoints(String impactPoints) {
		this.impactPoints = impactPoints;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
