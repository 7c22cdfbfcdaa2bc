/*
 * Immutable pair of a node's title and xid, both fixed at construction and only read back through
 * the two getters.
 */
package de.selbevia.amboss.android.viewelements;

/**
 * One node of the library tree: a folder or a learning card leaf.
 */
public class TreeNode {

    private final String title;
    private final String xid;

    public TreeNode(String title, String xid) {
        this.title = title;
        this.xid = xid;
    }

    public String getTitle() {
        return title;
    }

    public String getXid() {
        return xid;
    }
}
