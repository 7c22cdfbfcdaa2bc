/*
 * Runs an online search off the UI thread and turns the server's list of card xids into cursors
 * from the local card table. A timeout falls back to the fragment's offline search, an
 * AppException shows the error state, and an empty answer hands over to SearchNoResultRunnable.
 * Each of these, like the final display, is posted with runOnUiThread.
 */
package de.selbevia.amboss.android.fragments;

import android.app.ProgressDialog;
import android.database.Cursor;

import de.selbevia.amboss.android.conn.OnlineSearchService;
import de.selbevia.amboss.android.data.LearningCardsTable;
import de.selbevia.amboss.android.exception.AppException;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;

class SearchRunnable implements Runnable {

        final SearchFragment fragment;
        final String query;
        final ProgressDialog dialog;

        SearchRunnable(SearchFragment fragment, String query, ProgressDialog dialog) {
            this.fragment = fragment;
            this.query = query;
            this.dialog = dialog;
        }

        public void run() {
            Cursor topResultCursor = null;
            List<String> xidResults = new ArrayList<String>();

            OnlineSearchService oss = new OnlineSearchService();
            try {
                xidResults = oss.searchOnline(query, fragment.getActivity());
        } catch (ConnectTimeoutException e) {

        //running in thread here, so no UI interaction possible

        fragment.activity.runOnUiThread(new OfflineSearchThread(this));
        return;
        } catch (AppException e) {
            //running in thread: we need this to access the ui thread again
            fragment.activity.runOnUiThread(new SearchErrorRunnable(this));
            return;
        } finally {
            // Runs before the early returns in the catch blocks, so the dialog closes on timeout,
            // error and success alike; runnables posted above still execute later.
            dialog.cancel();
        }

            if (xidResults == null || xidResults.isEmpty()) {
                //No results at all from server.
                fragment.activity.runOnUiThread(new SearchNoResultRunnable(this));
            } else {

                // set flag true if there is an topresult
                boolean isTopResult = false;

                LearningCardsTable lcTable = new LearningCardsTable(fragment.getActivity());

                // we now try to get the topresult from local database

                LearningCardsTable lcTableLocal = new LearningCardsTable(fragment.getActivity());
                // The best local phrase match, if there is one, becomes the top result; only the
                // _id of its first row is used.
                Cursor topResults = lcTableLocal.queryCardsByPhraseMatch(query, false);

                if (topResults != null && topResults.getCount() > 0) {

                    isTopResult = true;

                    List<String> topXidResults = new ArrayList<String>();
                    topResults.moveToFirst();
                    String topXidResult = topResults.getString(topResults.getColumnIndexOrThrow("_id"));
                    topXidResults.add(topXidResult);

                    topResultCursor = lcTable.queryCardsByXidList(topXidResults);
                    topResultCursor.moveToFirst();

                    // remove takes an int here, so it drops by position. Example: server [a, b, c]
                    // with local top b gives index 1 and leaves [a, c]; a top xid the server did
                    // not return gives -1, and the list stays whole.
                    int removeId = xidResults.indexOf(topXidResult);

                    // remove top result from all results
                    if (removeId >= 0) {
                        xidResults.remove(removeId);
                    }
                }
                if (topResults != null) {
                    topResults.close();
                }

                final Cursor allResultsCursor = lcTable.queryCardsByXidList(xidResults);

                // check if we have received all results
                int cursorCount = 0;

                if (allResultsCursor != null) {
                    cursorCount = allResultsCursor.getCount();
                }

                // Different counts mean some server xids have no local row; for example, 3 xids
                // but 2 rows set the warning. The flag is written before ShowResultsRunnable,
                // which reads it, is posted.
                if (cursorCount != xidResults.size()) {
                    fragment.warningVisible = true;
                } else {
                    fragment.warningVisible = false;
                }

                // running in thread here, so no UI interaction possible
                fragment.activity.runOnUiThread(new ShowResultsRunnable(this,isTopResult,topResultCursor,allResultsCursor));
            }

        }
    }
