/*
 * Shows one card table as a local HTML file from the private amboss_data/tables folder.
 * newInstance keeps the table xid in the arguments; onCreateView builds the file path from it,
 * sets a NoLinkWebViewClient that gets this fragment and loads the file by file URL. The back
 * button's listener also gets this fragment.
 */
package de.selbevia.amboss.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockFragment;

import java.io.File;

import de.selbevia.amboss.android.R;

/**
 * Shows a table of a card from the data folder; its back button returns to the card.
 */
public class WebViewFragment extends SherlockFragment {

    /**
     * MainActivity uses this as both the fragment tag and the back stack name.
     */
    public static final String TAG = WebViewFragment.class.getSimpleName();

    public static WebViewFragment newInstance(String tableXid) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString("xid", tableXid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_table, container, false);
        rootView.findViewById(R.id.table_back_button).setOnClickListener(new BackClickListener(this));

        File dataDirectory = getActivity().getDir("amboss_data", Context.MODE_PRIVATE);
        // Example: xid t1 gives <data dir>/tables/t1.html; a missing xid becomes the text
        // null.html.
        File table = new File(dataDirectory, "tables" + File.separator + getArguments().getString("xid") + ".html");
        WebView webView = (WebView) rootView.findViewById(R.id.table_web_view);
        webView.setWebViewClient(new NoLinkWebViewClient(this));
        webView.loadUrl("file://" + table.getAbsolutePath());
        return rootView;
    }
}
