/*
 * Each URL becomes an ACTION_VIEW intent started from the WebView's context. Returning true keeps
 * the WebView from loading the URL itself, even when no app can open it.
 */
package de.selbevia.amboss.android.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Custom WebviewClient that opens clicked links externally instead of in the WebView
 */
public class ExternalLinkWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Intent externalBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            view.getContext().startActivity(externalBrowserIntent);
        } catch (ActivityNotFoundException e) {
            // no installed app handles the link's scheme; the page stays as it is
        }
        return true;
    }
}
