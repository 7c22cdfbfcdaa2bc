/*
 * Clickable span holding a tag, a type number and a listener, all fixed at construction; each
 * click forwards them with the clicked view to onLinkClicked, so one listener can serve many
 * spans. The span itself does not read the tag or type.
 */
package de.selbevia.amboss.android.viewelements;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Clickable text span that reports its tag and link type to a listener.
 */
public class LinkSpan extends ClickableSpan {

    private final String tag;
    private final LinkClickListener listener;
    private final int type;

    public LinkSpan(String tag, LinkClickListener listener, int type) {
        this.tag = tag;
        this.listener = listener;
        this.type = type;
    }

    @Override
    public void onClick(View view) {
        listener.onLinkClicked(tag, type, view);
    }

    /**
     * Implemented by whoever builds the spans; the view passed on is the widget holding the
     * clicked text.
     */
    public interface LinkClickListener {
        void onLinkClicked(String tag, int type, View view);
    }
}
