/*
 * Shows learning-card search results in two lists: one top result in its own ListView and the
 * other hits as the fragment's list. handleIntent only records a query in pendingQuery. The next
 * onResume runs it through performSearch, which calls searchOnline when the network is up and
 * searchOffline otherwise. The online path starts a SearchRunnable on a new thread, and its
 * helpers write back into this fragment's views, showCursor and warningVisible on the UI thread.
 * onPause saves the visible texts and the top-result adapter, and onResume restores them when no
 * new query is pending.
 */
package de.selbevia.amboss.android.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;

import de.velmetia.EventBus;
import de.selbevia.amboss.android.ApplicationContext;
import de.selbevia.amboss.android.R;
import de.selbevia.amboss.android.activities.AmbossActivity;
import de.selbevia.amboss.android.conn.ApiClient;
import de.selbevia.amboss.android.data.LearningCardsTable;
import de.selbevia.amboss.android.events.ArgumentsEvent;
import de.selbevia.amboss.android.events.ServerMessageEvent;
import de.selbevia.amboss.android.session.AppSession;
import de.selbevia.amboss.android.util.Md5Hasher;
import de.selbevia.amboss.android.util.StringUtils;

import java.util.regex.Pattern;

public class SearchFragment extends SherlockListFragment implements TitleUpdatable {

    View rootView;
    public final static String TAG = SearchFragment.class.getSimpleName();
    /**
     * Static, so it outlives any fragment instance; it holds the query whose results are shown and
     * feeds the search box, the title and the hash sent with card clicks.
     */
    public static String lastQuery;
    /**
     * Written by handleIntent, then consumed and cleared by onResume; null means there is nothing
     * to run.
     */
    public static String pendingQuery;
    TextView emptyView;
    private String topResultText;
    private String resultCounterText;
    /**
     * Filled in onPause together with the two texts above and restored by onResume when no new
     * query runs.
     */
    private ListAdapter savedAdapter;
    /**
     * Set by SearchRunnable when some server hits have no local card; onResume uses it to restore
     * the warning line.
     */
    boolean warningVisible = false;
    Activity activity;

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    public SearchFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Picks one of three states: no card data downloaded yet, a new pending query to run, or the
     * state saved by onPause. A pending query equal to lastQuery counts as old, so returning to
     * the fragment does not repeat the search.
     */
    @Override
    public void onResume() {

        ApplicationContext.getTracker().trackScreen("search");
        getListView().setEmptyView(emptyView);

        //Check for changed data, otherwise show saved data
        if (AppSession.getInstance().getApplicationState().getLcLastUpdate() == 0) {
            // user has dowloaded no data yet
            rootView.findViewById(R.id.searchTopResultLayout).setVisibility(View.GONE);
            rootView.findViewById(R.id.searchResultCounterText).setVisibility(View.GONE);
            // Posts a ServerMessageEvent with code 62 instead of searching.
            EventBus.getDefault().post(new ServerMessageEvent(62));

        } else if (pendingQuery != null && !pendingQuery.equals(lastQuery)) {

            //New query is pending, perform new search
            performSearch(pendingQuery);

            // lastQuery changes only after performSearch has started; an online search then
            // continues in the background.
            lastQuery = pendingQuery;
            pendingQuery = null;

        } else {

            //No new query is pending or same query again. Show last state of search results
            if (StringUtils.isNotEmpty(topResultText)) {
                ((TextView) rootView.findViewById(R.id.topSearchResultText)).setText(topResultText);
                rootView.findViewById(R.id.searchTopResultLayout).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.searchTopResultLayout).setVisibility(View.GONE);
            }

            if (StringUtils.isNotEmpty(resultCounterText)) {
                ((TextView) rootView.findViewById(R.id.searchResultCounterText)).setText(resultCounterText);
            } else {
                rootView.findViewById(R.id.searchResultCounterText).setVisibility(View.GONE);
            }

            ((ListView) rootView.findViewById(R.id.topSearchResultList)).setAdapter(savedAdapter);

            // The offline overlay reappears whenever the network is down, even over results that
            // came from an online search.
            if (!ApiClient.isNetworkAvailable(getActivity())) {
                rootView.findViewById(R.id.overlay_search_online).setVisibility(View.VISIBLE);
            }
            if(warningVisible) {
                rootView.findViewById(R.id.searchWarningText).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.searchWarningText).setVisibility(View.GONE);
            }

        }

        //fill search view with latest query
        AmbossActivity amActivity = (AmbossActivity) getActivity();
        // The activity or its options menu may not exist yet, so each step is checked before
        // lastQuery is written into the search view without submitting it.
        if (amActivity != null) {
            Menu menu = amActivity.getOptionsMenu();
            if (menu != null) {
                MenuItem item = menu.findItem(R.id.action_search);
                SearchView searchView = (SearchView) item.getActionView();
                if (searchView != null) {
                    searchView.setQuery(lastQuery, false);

                }
            }
        }

        updateTitle(amActivity);
        super.onResume();
    }

    /**
     * Copies the visible top-result and counter texts; on restore, an empty text keeps the
     * matching view hidden.
     */
    @Override
    public void onPause() {
        super.onPause();
        //save status of search results
        topResultText = ((TextView) rootView.findViewById(R.id.topSearchResultText)).getText().toString();
        resultCounterText = ((TextView) rootView.findViewById(R.id.searchResultCounterText)).getText().toString();
        //ListAdapter has not got any direct getText methods: we need to save the adapter itself
        savedAdapter = ((ListView) rootView.findViewById(R.id.topSearchResultList)).getAdapter();
    }

    private void performSearch(String query) {

        emptyView.setVisibility(View.GONE);
        if (ApiClient.isNetworkAvailable(getActivity())) {
            rootView.findViewById(R.id.overlay_search_online).setVisibility(View.GONE);
            searchOnline(query);
        } else {
            searchOffline(query);
        }
    }

    /**
     * Queries the local card table on the calling thread and touches views, so it must run on the
     * UI thread, as OfflineSearchThread does through runOnUiThread.
     */
    final void searchOffline(String value) {

        rootView.findViewById(R.id.overlay_search_online).setVisibility(View.VISIBLE);
        ApplicationContext.sendEvent("search", "offlinesearch", value);
        LearningCardsTable lcTable = new LearningCardsTable(getActivity());
        final Cursor resultCursor = lcTable.queryCardsByPhrase(value);

        // On success the cursor stays open because showCursor gives it to the list adapter; for
        // example, 3 rows for the query asthma fill the counter format with 3 and asthma.
        if (resultCursor != null && resultCursor.getCount() > 0) {
            String format = getResources().getString(R.string.search_offline_result_counter_text);

            String text = String.format(format, resultCursor.getCount(), value);
            TextView tv = (TextView) rootView.findViewById(R.id.searchResultCounterText);
            tv.setText(text);
            tv.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.searchResultLayout).setVisibility(View.VISIBLE);

            showCursor(resultCursor);
            tv.requestFocus();
        } else {
            // The cursor is closed only here, where no adapter keeps it.
            if (resultCursor != null) {
                resultCursor.close();
            }
            String noRecord = String.format(getString(R.string.search_no_record_found_for_query), value);

            // When a forced card update is pending, its message replaces the no-record text.
            if (AppSession.getInstance().getApplicationState().isForceLcUpdate()) {
                noRecord = getString(R.string.search_no_record_update_necessary);
            }
            emptyView.setText(noRecord);
            emptyView.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.searchTopResultLayout).setVisibility(View.GONE);
            rootView.findViewById(R.id.searchResultCounterText).setVisibility(View.GONE);
            ((ListView) rootView.findViewById(R.id.topSearchResultList)).setAdapter(null);
            SearchFragment.this.setListAdapter(null);
        }

       getListView().requestFocus();

    }

    /**
     * Example: lastQuery asthma gives the search-for title, a space and asthma; a null or empty
     * query gives the plain search title.
     */
    @Override
    public void updateTitle(AmbossActivity context) {
               if (StringUtils.isNotEmpty(lastQuery)) {
                       context.setActionBarTitle(getActivity().getResources().getString(R.string.actionbar_title_search_for) + " " + lastQuery);
                   } else {
                        context.setActionBarTitle(getActivity().getResources().getString(R.string.actionbar_title_search));
                    }
           }

    /**
     * Resets the warning before a new result arrives. The progress dialog can be cancelled by the
     * user and is closed by SearchRunnable.
     */
    private void searchOnline(String value) {

        warningVisible = false;
        ApplicationContext.sendEvent("search", "onlinesearch", value);
        //show progress dialog
        ProgressDialog dialog = ProgressDialog.show(getActivity(), null,
                getString(R.string.waitscreen_title), true, true, null);
        Thread t = new Thread(new SearchRunnable(this,value,dialog));
        t.start();
    }

    /**
     * A null cursor leaves the current list adapter in place.
     */
    void showCursor(Cursor resultCursor) {
        if (resultCursor != null) {
            SimpleCursorAdapter cursorAdapter = new SimpleCursorAdapter(getActivity(), R.layout.amboss_learning_card_default_list_item, resultCursor, new String[]{"title"}, new int[]{R.id.learning_card_title});
            SearchFragment.this.setListAdapter(cursorAdapter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.activity = getActivity();
        rootView = inflater.inflate(R.layout.fragment_list_search_learning_cards, null);
        String searchNoOnline = getResources().getString(R.string.search_offline_result);
        String online = getResources().getString(R.string.search_retry_online);
        TextView overlayTV = (TextView) rootView.findViewById(R.id.overlay_search_online_text);
        overlayTV.setText(searchNoOnline + " " + online);
        emptyView = (TextView) rootView.findViewById(R.id.emptyList);
        // The retry phrase itself is the pattern, so exactly that part of the overlay text becomes
        // a link with the given scheme prefix.
        Pattern pattern = Pattern.compile(online);
        Linkify.addLinks(overlayTV, pattern, "de.selbevia.amboss://retrysearch/");
        return rootView;
    }

    @Override
    public void onListItemClick(ListView listView, View v, int position, long id) {
        // The cast holds because showCursor installs only SimpleCursorAdapters. Column 0 of the
        // cursor is read as the card xid, and a null or empty xid is ignored.
        SimpleCursorAdapter adapter = (SimpleCursorAdapter) listView.getAdapter();
        Cursor c = adapter.getCursor();

        c.moveToPosition(position);
        String xid = c.getString(0);
        if (xid != null && xid.length() > 0) {
            EventBus.getDefault().post(new ArgumentsEvent(51, null, xid, null, Md5Hasher.md5(SearchFragment.lastQuery)));
        }
    }

    /**
     * Actions other than the three below, or a null action, change nothing.
     */
    public void handleIntent(Intent intent) {

        String action = intent.getAction();
        if (action != null) {
            if (Intent.ACTION_SEARCH.equals(action)) {
                SearchFragment.pendingQuery = intent.getStringExtra(SearchManager.QUERY);
            } else if ("amboss.intent.action.SUGGEST".equals(action)) {
                SearchFragment.pendingQuery = intent.getStringExtra(SearchManager.EXTRA_DATA_KEY);
            } else if ("amboss.intent.action.retry_search".equals(action)) {
                // reset lastQuery so that onResume runs the same query again

                SearchFragment.pendingQuery = SearchFragment.lastQuery;
                // Example: lastQuery asthma becomes pendingQuery asthma with lastQuery null, so
                // the inequality check in onResume passes and the search reruns; with no earlier
                // query, pendingQuery becomes null and nothing runs.
                SearchFragment.lastQuery = null;
            }
        }
    }
}
