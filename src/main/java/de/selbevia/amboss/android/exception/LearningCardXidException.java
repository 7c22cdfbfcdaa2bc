/*
 * Checked exception whose message names an xid absent from a given learning card version.
 */
package de.selbevia.amboss.android.exception;

public class LearningCardXidException extends Exception {
    public LearningCardXidException(String xid, long version) {
        super("Xid: "+xid+" is missing "+"in learning card version: " + version);
    }
}
