/*
 * Holds one dictionary entry's xid, title and translation behind getters; no code in the class
 * sets them, so an unfilled instance returns null for each.
 */
package de.selbevia.amboss.android.data;

/**
 * backendobject: one dictionary entry, matching the dictionary table columns.
 */
public class DictionaryEntry {

	private String xid;

	private String title;

	private String translation;

	public String getXid() {
		return xid;
	}

	public String getTitle() {
		return title;
	}

	public String getTranslation() {
		return translation;
	}
}
