package de.selbevia.amboss.android.data;

/**
 * A phrase with its link type, matching the autolinks table columns.
 */
public class Autolink2 {

	private String phrase;

	private String linkType;

	public String getPhrase() {
		return phrase;
	}

	public String getLinkType() {
		return linkType;
	}
}
