package de.selbevia.amboss.android.adapters;

import android.view.View;

/**
 * A listener that will work the nodes when clicked.
 *
 */
class ExpanderClickListener implements View.OnClickListener {
    final TreeNodeAdapter adapter;
    /**
     * Basic constructor.
     */
    ExpanderClickListener(TreeNodeAdapter adapter) {
        this.adapter = adapter;
    }

    /** {@inheritDoc} */
    @Override
    public void onClick(final View v) {
        // The tag is the node id set on the expander by TreeNodeAdapter and goes back unchanged.
        adapter.a(v, v.getTag());
    }
}
