// Stand-in for the tree view list library, written from the app's callers.
package pl.polidea.treeview;

/**
 * Snapshot of one node's state, as returned by {@link k#a(Object)}.
 */
public class j<T> {

    private final T id;
    private final boolean hasChildren;
    private final boolean expanded;
    private final int level;

    j(T id, boolean hasChildren, boolean expanded, int level) {
        this.id = id;
        this.hasChildren = hasChildren;
        this.expanded = expanded;
        this.level = level;
    }

    /** The node id. */
    public T a() {
        return id;
    }

    /** Whether the node has children. */
    public boolean b() {
        return hasChildren;
    }

    /** Whether the node is expanded. */
    public boolean c() {
        return expanded;
    }

    /** The level: 0 for roots. */
    public int d() {
        return level;
    }

    @Override
    public String toString() {
        return "j[" + id + ", children=" + hasChildren + ", expanded=" + expanded + ", level=" + level + "]";
    }
}
