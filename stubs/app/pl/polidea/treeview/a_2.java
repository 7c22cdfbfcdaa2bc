// Stand-in for the tree view list library, written from the app's callers.
package pl.polidea.treeview;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * List adapter over the visible nodes of a {@link k}. Each row is a fresh wrapper from the
 * subclass's layout {@link #a()}, holding the subclass's node view; convertView is not reused.
 */
public abstract class a_2<T> extends BaseAdapter implements AdapterView.OnItemClickListener {

    private static final int INDENT_STEP_PX = 30;

    private final Activity activity;
    private final k<T> manager;
    private final int numberOfLevels;

    /** Gravity of the indentation layout. */
    protected int a = Gravity.LEFT | Gravity.CENTER_VERTICAL;
    /** Expander click listener, set by the subclass. */
    protected View.OnClickListener f;
    /** Whether nodes can be expanded and collapsed; read by the subclass. */
    protected boolean g_3 = true;

    public a_2(Activity activity, k<T> manager, int numberOfLevels) {
        this.activity = activity;
        this.manager = manager;
        this.numberOfLevels = numberOfLevels;
        manager.registerObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    /** Layout id of the row wrapper. */
    protected abstract int a();

    /** New view for node. */
    public abstract View a(j<T> node);

    /** Updates an existing view for node. */
    public abstract View b(View view, j<T> node);

    /** Populates wrapper for node; newChildView tells whether view still has to be added. */
    public abstract LinearLayout a(LinearLayout wrapper, View view, j<T> node, boolean newChildView);

    /** Id at a visible position. */
    public T a(int position) {
        return manager.visible().get(position);
    }

    protected Activity b() {
        return activity;
    }

    protected k<T> c() {
        return manager;
    }

    /** Indentation width in pixels: one step per level, plus one for the expander. */
    protected int d(j<T> node) {
        return (node.d() + 1) * INDENT_STEP_PX;
    }

    /** Item click: a node with children is toggled between expanded and collapsed. */
    public void a(View view, Object id) {
        @SuppressWarnings("unchecked")
        T nodeId = (T) id;
        j<T> node = manager.a(nodeId);
        if (!node.b()) {
            return;
        }
        if (node.c()) {
            manager.e(nodeId);
        } else {
            manager.expand(nodeId);
        }
    }

    @Override
    public int getCount() {
        return manager.visible().size();
    }

    @Override
    public Object getItem(int position) {
        return a(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        j<T> node = manager.a(a(position));
        LinearLayout wrapper = (LinearLayout) activity.getLayoutInflater().inflate(a(), null);
        return a(wrapper, a(node), node, true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        a(view, (Object) a(position));
    }
}
