/*
 * Opens the card tapped in the top-result list by posting ArgumentsEvent code 51 with its xid and
 * an MD5 of SearchFragment.lastQuery, the same event onListItemClick sends for the main list.
 */
package de.selbevia.amboss.android.fragments;

import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.AdapterView;

import de.velmetia.EventBus;
import de.selbevia.amboss.android.events.ArgumentsEvent;
import de.selbevia.amboss.android.util.Md5Hasher;

class TopResultClickListener implements AdapterView.OnItemClickListener {
        final ShowResultsRunnable task;

        TopResultClickListener(ShowResultsRunnable task) {
            this.task = task;
        }

        public void onItemClick(AdapterView<?> listView, View v, int position, long id) {
            SimpleCursorAdapter adapter = (SimpleCursorAdapter) listView.getAdapter();
            Cursor c = adapter.getCursor();

            c.moveToPosition(position);
            // Column 0 of the top-result cursor is read as the xid; a null or empty value posts
            // nothing.
            String xid = c.getString(0);
            if (xid != null && xid.length() > 0) {
                EventBus.getDefault().post(new ArgumentsEvent(51, null, xid, null, Md5Hasher.md5(SearchFragment.lastQuery)));
            }

        }
    }
