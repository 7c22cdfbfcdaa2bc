package de.selbevia.amboss.android.adapters;

import android.view.View;

/**
 * A listener that will work the nodes when clicked.
 *
 */
class ExpanderClickListener implements View.OnClickListener {
    final TreeNodeAdapter tna;
    /**
     * Basic constructor.
     */
    ExpanderClickListener(TreeNodeAdapter tna) {
        this.tna = tna;
    }

    /** {@inheritDoc} */
    @Override
    public void onClick(final View v) {
        // The tag is the node id set on the expander by TreeNodeAdapter and goes back unchanged.
        tna.a(v, v.getTag());
    }
}
