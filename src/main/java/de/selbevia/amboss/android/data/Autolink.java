package de.selbevia.amboss.android.data;

/**
 * backendobject: Autolink
 *
 */
public class Autolink {
	/**
	 * AutolinksTable stores these names as text and its search compares against 'card', so
	 * renaming a constant changes what is stored and matched.
	 */
	public static enum AutolinkType {
		dictionary, card
	};

	/** xid/id for autolinks */
	private String xid;
	/** word/phrase */
	private String phrase;
	/** type of the autolink: pointing to a dictionary/lemma or a learningcard */
	private AutolinkType type;
	/** link type as text, as the link_type column of the autolinks table holds it */
	private String linkType;

	/**
	 * @return the xid
	 */
	public String getXid() {
		return xid;
	}

	/**
	 * @param xid
	 *            the xid to set
	 */
	public void setXid(String xid) {
		this.xid = xid;
	}

	/**
	 * @return the phrase
	 */
	public String getPhrase() {
		return phrase;
	}

	/**
	 * @param phrase
	 *            the phrase to set
	 */
	public void setPhrase(String phrase) {
		this.phrase = phrase;
	}

	/**
	 * @return the type
	 */
	public AutolinkType getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(AutolinkType type) {
		this.type = type;
	}

	public String getLinkType() {
		return linkType;
	}

}
