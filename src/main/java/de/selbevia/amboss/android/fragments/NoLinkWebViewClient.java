/*
 * Returning true for every URL means a tapped link loads nothing, so the WebView stays on the page
 * it shows.
 */
package de.selbevia.amboss.android.fragments;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class NoLinkWebViewClient
  extends WebViewClient
{
  NoLinkWebViewClient(WebViewFragment fragment)
  {
    this.fragment = fragment;
  }

  final WebViewFragment fragment;
  
  public boolean shouldOverrideUrlLoading(WebView webView, String url)
  {
    return true;
  }
}
