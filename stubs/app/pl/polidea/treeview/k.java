// Stand-in for the tree view list library, written from the app's callers.
package pl.polidea.treeview;

import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory tree state. Visible nodes are the roots plus the children of expanded visible
 * nodes, in tree pre-order. Every change is reported to the registered observers.
 */
public class k<T> {

    private static class Node<T> {
        final T id;
        final Node<T> parent;
        final int level;
        final List<Node<T>> children = new ArrayList<>();
        boolean expanded;

        Node(T id, Node<T> parent) {
            this.id = id;
            this.parent = parent;
            this.level = parent == null ? 0 : parent.level + 1;
        }
    }

    private final Map<T, Node<T>> nodes = new HashMap<>();
    private final List<Node<T>> roots = new ArrayList<>();
    private final List<DataSetObserver> observers = new ArrayList<>();

    /** Appends id as the last child of parentOrNull (a root when null); it starts collapsed. */
    public void add(T parentOrNull, T id) {
        if (id == null || nodes.containsKey(id)) {
            throw new IllegalArgumentException("Missing or duplicate node id: " + id);
        }
        Node<T> parent = null;
        if (parentOrNull != null) {
            parent = node(parentOrNull);
        }
        Node<T> n = new Node<>(id, parent);
        nodes.put(id, n);
        if (parent == null) {
            roots.add(n);
        } else {
            parent.children.add(n);
        }
        changed();
    }

    /** State of node id. */
    public j<T> a(T id) {
        Node<T> n = node(id);
        return new j<>(n.id, !n.children.isEmpty(), n.expanded, n.level);
    }

    /** Parent id of node id, or null for a root. */
    public T c(T id) {
        Node<T> parent = node(id).parent;
        return parent == null ? null : parent.id;
    }

    /** Collapses node id and every node below it. */
    public void e(T id) {
        collapseAll(node(id));
        changed();
    }

    /** Visible ids in tree pre-order. */
    List<T> visible() {
        List<T> result = new ArrayList<>();
        for (Node<T> root : roots) {
            addVisible(root, result);
        }
        return result;
    }

    /** Expands node id; its children show collapsed. */
    void expand(T id) {
        Node<T> n = node(id);
        for (Node<T> child : n.children) {
            collapseAll(child);
        }
        n.expanded = true;
        changed();
    }

    /** Observers are told of every change, e.g. so adapters refresh. */
    void registerObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    private void addVisible(Node<T> n, List<T> result) {
        result.add(n.id);
        if (n.expanded) {
            for (Node<T> child : n.children) {
                addVisible(child, result);
            }
        }
    }

    private void collapseAll(Node<T> n) {
        n.expanded = false;
        for (Node<T> child : n.children) {
            collapseAll(child);
        }
    }

    private Node<T> node(T id) {
        Node<T> n = nodes.get(id);
        if (n == null) {
            throw new IllegalArgumentException("Unknown node id: " + id);
        }
        return n;
    }

    private void changed() {
        for (DataSetObserver observer : new ArrayList<>(observers)) {
            observer.onChanged();
        }
    }
}
