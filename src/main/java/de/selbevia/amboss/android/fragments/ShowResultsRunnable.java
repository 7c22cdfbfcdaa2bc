/*
 * Applies an online search result to SearchFragment's views on the UI thread. It shows or hides
 * the missing-cards warning from warningVisible, fills the optional top result into its own list
 * and passes the other hits to showCursor with a counter line. It ends by focusing the list and
 * hiding the keyboard.
 */
package de.selbevia.amboss.android.fragments;

import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.selbevia.amboss.android.R;
import de.selbevia.amboss.android.util.UiUtils;

class ShowResultsRunnable implements Runnable {

        final SearchRunnable task;
        final boolean isTopResult;
        final Cursor topResultCursor;
        final Cursor allResultsCursor;

        ShowResultsRunnable(final SearchRunnable task, boolean isTopResult, Cursor topResultCursor, Cursor allResultsCursor) {
            this.task = task;
            this.isTopResult = isTopResult;
            this.topResultCursor = topResultCursor;
            this.allResultsCursor = allResultsCursor;
        }

        public void run() {

            if (task.fragment.warningVisible) {
                task.fragment.rootView.findViewById(R.id.searchWarningText).setVisibility(View.VISIBLE);
            } else {
                task.fragment.rootView.findViewById(R.id.searchWarningText).setVisibility(View.GONE);
            }

            // topResultCursor is read only when isTopResult is true; SearchRunnable sets the two
            // together.
            if (isTopResult) {
                TextView topSearchResultTextTV = (TextView) task.fragment.rootView.findViewById(R.id.topSearchResultText);

                String topTextPattern = task.fragment.getResources().getString(R.string.search_top_result_text);

                String topText = String.format(topTextPattern, task.query);
                topSearchResultTextTV.setText(topText);
                topSearchResultTextTV.setVisibility(View.VISIBLE);

                SimpleCursorAdapter topSearchResultAdapter = new SimpleCursorAdapter(task.fragment.getActivity(), R.layout.amboss_learning_card_default_list_item, topResultCursor, new String[]{"title"}, new int[]{R.id.learning_card_title});

                ListView topResultListView = ((ListView) task.fragment.rootView.findViewById(R.id.topSearchResultList));
                topResultListView.setAdapter(topSearchResultAdapter);
                topResultListView.requestFocus();
                // Taps on the top entry need this listener because this list is not the fragment's
                // own ListView and never reaches onListItemClick.
                topResultListView.setOnItemClickListener(new TopResultClickListener(this));
                task.fragment.rootView.findViewById(R.id.searchTopResultLayout).setVisibility(View.VISIBLE);

            } else {
                task.fragment.rootView.findViewById(R.id.searchTopResultLayout).setVisibility(View.GONE);
            }


            // The counter counts only the remaining hits, because SearchRunnable removed the top
            // result's xid first; 4 server hits with one top result show 3. A null or empty cursor
            // hides the whole result layout.
            if (allResultsCursor != null && allResultsCursor.getCount() > 0) {

                String formatString = task.fragment.getString(R.string.search_result_counter_text);

                String footerText = String.format(formatString, allResultsCursor.getCount(), task.query);
                TextView tv = (TextView) task.fragment.rootView.findViewById(R.id.searchResultCounterText);
                tv.setText(footerText);

                tv.setVisibility(View.VISIBLE);
             task.fragment.rootView.findViewById(R.id.searchResultLayout).setVisibility(View.VISIBLE);

                // The cursor is handed to the list adapter and is not closed here.
                task.fragment.showCursor(allResultsCursor);
            }else{
                task.fragment.rootView.findViewById(R.id.searchResultLayout).setVisibility(View.GONE);
            }

            task.fragment.getListView().requestFocus();

            UiUtils.hideKeyboard(task.fragment.activity);

        }
    }
