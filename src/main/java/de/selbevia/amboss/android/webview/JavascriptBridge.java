/*
 * Exposes methods that page JavaScript can call through @JavascriptInterface. Each call becomes an
 * ArgumentsEvent with a numeric code, posted on the default EventBus. The only state is a weak
 * reference to a stack of LearningCardData whose top is read as the card now shown. WebView makes
 * these calls off the UI thread, and apart from getAppVersion the methods just post events.
 */
package de.selbevia.amboss.android.webview;

import android.webkit.JavascriptInterface;

import de.velmetia.EventBus;
import de.selbevia.amboss.android.events.ArgumentsEvent;
import de.selbevia.amboss.android.session.AppSession;

import java.lang.ref.WeakReference;
import java.util.Stack;

public class JavascriptBridge {

    private static final String TAG = JavascriptBridge.class.getSimpleName();
    /**
     * Weak, so the stack may vanish and every use checks get() for null. A stack made in the
     * constructor for null input has no other holder and can be collected at any time.
     */
    private WeakReference<Stack<LearningCardData>> stackRef;

    public JavascriptBridge(Stack<LearningCardData> stack) {

        if (stack == null) {
            stackRef = new WeakReference<Stack<LearningCardData>>(new Stack<LearningCardData>());
        } else {
            stackRef = new WeakReference<Stack<LearningCardData>>(stack);
        }
    }

    @JavascriptInterface
    public void init() {
        EventBus.getDefault().post(new ArgumentsEvent(52));
    }

    @JavascriptInterface
    public void openLearningCard(String xid, String title, String subtitle, String section, String footnote) {

        // a link to the card that is already shown does not open a new instance of it
        boolean scrolled = false;
        // Example: with card X on top, openLearningCard(X, ...) posts code 58 with only the
        // subtitle; any other xid, or an empty or vanished stack, posts code 51 with all fields.
        if (stackRef.get() != null && !stackRef.get().empty()) {
            //get current card by peeking at stack
            LearningCardData currentCard = stackRef.get().peek();
            if (currentCard.getCardId().equals(xid)) {
                EventBus.getDefault().post(new ArgumentsEvent(58, null, subtitle));
                scrolled = true;
            }
        }

        if (!scrolled) {
            EventBus.getDefault().post(
                    new ArgumentsEvent(51, null, xid, title, subtitle,
                            section, footnote));
        }
    }

    @JavascriptInterface
    public void showBonus(String id, String type) {
        EventBus.getDefault().post(
                new ArgumentsEvent(56, null, id, type));
    }

    @JavascriptInterface
    public void showImage(String xid, String title, String subtitle, String section, String footnote,
                          String copyright) {

        EventBus.getDefault().post(
                new ArgumentsEvent(54, null, xid, title, subtitle, section,
                        footnote, copyright));
    }

    @JavascriptInterface
    public void showTable(String xid) {
        // lc stays null when no card is on the stack, and the event carries that null.
        LearningCardData lc = null;
        // current learning card data, if any
        if (stackRef.get() != null && !stackRef.get().empty()) {
            lc = stackRef.get().peek();
        }
        EventBus.getDefault().post(
                new ArgumentsEvent(55, null, xid, lc));
    }

    @JavascriptInterface
    public void showVideo(String provider, String videoId) {
        // Any provider other than the two names below leaves url null, and the event is still
        // posted.
        String url = null;
        if (provider.equals("vimeo")) {
            url = "http://vimeo.com/" + videoId;
        } else if (provider.equals("youtube")) {
            url = "https://www.youtube.com/watch?v=" + videoId;
        }
        EventBus.getDefault().post(
                new ArgumentsEvent(53, null, url));
    }

    @JavascriptInterface
    public void sendFeedback(String message, String type) {
        EventBus.getDefault().post(
                new ArgumentsEvent(57, null, message, type));
    }

    @JavascriptInterface
    public String getAppVersion() {
        return AppSession.getInstance().getAppVersion();
    }
}
