/*
 * Holds the values of one application_state row in memory: the current user's xid, the
 * learning-card version and update timestamps, and three flags. It has no logic of its own, so
 * mapping to and from the table's columns happens wherever these getters and setters are called.
 */
package de.selbevia.amboss.android.data;

/**
 * Modelclass for all application states
 */
public class ApplicationState {

    /**
     * Currently used Userxid
     */
    private String currentUserXid;

    /**
     * version number of the current learning cards
     */
    private long lcVersion;

    /**
     * timestamp of the last update of the learning cards
     */
    private long lcLastUpdate;

    /**
     * timestamp when the app was last updated
     */
    private long applicationLastUpdate;

    /**
     * All three flags start false and the long fields start at 0, so a fresh state reports no
     * lock, no forced card update and no pending application update until a setter changes them.
     */
    private boolean forceLock = false;
    private boolean forceLcUpdate = false;
    private boolean applicationUpdate = false;

    /**
     * Leaves currentUserXid null; no field is set beyond its Java default.
     */
    public ApplicationState() {
    }

    public String getCurrentUserXid() {
        return currentUserXid;
    }

    public void setCurrentUserXid(String currentUserXid) {
        this.currentUserXid = currentUserXid;
    }

    public long getLcVersion() {
        return lcVersion;
    }

    public void setLcVersion(long lcVersion) {
        this.lcVersion = lcVersion;
    }

    public long getLcLastUpdate() {
        return lcLastUpdate;
    }

    public void setLcLastUpdate(long lcLastUpdate) {
        this.lcLastUpdate = lcLastUpdate;
    }

    public long getApplicationLastUpdate() {
        return applicationLastUpdate;
    }

    public void setApplicationLastUpdate(long applicationLastUpdate) {
        this.applicationLastUpdate = applicationLastUpdate;
    }

    public boolean isForceLock() {
        return forceLock;
    }

    public void setForceLock(boolean forceLock) {
        this.forceLock = forceLock;
    }

    public boolean isForceLcUpdate() {
        return forceLcUpdate;
    }

    public void setForceLcUpdate(boolean forceLcUpdate) {
        this.forceLcUpdate = forceLcUpdate;
    }

    public boolean isApplicationUpdate() {
        return applicationUpdate;
    }

    public void setApplicationUpdate(boolean applicationUpdate) {
        this.applicationUpdate = applicationUpdate;
    }
}
