/*
 * Puts SearchFragment into its error state on the UI thread after an online search failed: the
 * error text is shown, the top-result block and counter are hidden, both lists are emptied and the
 * task's progress dialog is cancelled.
 */
package de.selbevia.amboss.android.fragments;

import android.view.View;
import android.widget.ListView;

import de.selbevia.amboss.android.R;

class SearchErrorRunnable implements Runnable {

        final SearchRunnable task;

        SearchErrorRunnable(SearchRunnable task) {
            this.task = task;
        }

        public void run() {

            task.fragment.emptyView.setText(R.string.search_error);
            task.fragment.emptyView.setVisibility(View.VISIBLE);
            task.fragment.rootView.findViewById(R.id.searchTopResultLayout).setVisibility(View.GONE);
            task.fragment.rootView.findViewById(R.id.searchResultCounterText).setVisibility(View.GONE);

            ((ListView) task.fragment.rootView.findViewById(R.id.topSearchResultList)).setAdapter(null);
            task.fragment.setListAdapter(null);

            task.dialog.cancel();
        }
    }
