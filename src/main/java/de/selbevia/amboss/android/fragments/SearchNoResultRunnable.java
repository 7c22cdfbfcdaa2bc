package de.selbevia.amboss.android.fragments;

import android.view.View;
import android.widget.ListView;

import de.selbevia.amboss.android.R;
import de.selbevia.amboss.android.session.AppSession;

/**
 * This class implements a Runnable which calculates the message to display
 * when no search results have been returned and sets the UI elements
 * necessary to rendering that message.
 */
class SearchNoResultRunnable implements Runnable {
	private final SearchRunnable holder;
	SearchNoResultRunnable(SearchRunnable holder) {
		this.holder = holder;
	}

	@Override
	public void run() {
		// Tell the user that an update is necessary, else that nothing was found for the query.
		String infoTxt = String.format(holder.fragment.getString(R.string.search_no_record_found_for_query), holder.query); 

		// The update notice replaces the query message entirely, so the query is not shown while
		// an update is pending.
		if(AppSession.getInstance().getApplicationState().isForceLcUpdate()) {
			infoTxt = holder.fragment.getString(R.string.search_no_record_update_necessary);
		}
		holder.fragment.emptyView.setText(infoTxt);
		holder.fragment.emptyView.setVisibility(View.VISIBLE);    			
		// Hide the top result and counter and drop both adapters, so no rows from an earlier
		// search remain beside the message.
		holder.fragment.rootView.findViewById(R.id.searchTopResultLayout).setVisibility(View.GONE);
		holder.fragment.rootView.findViewById(R.id.searchResultCounterText).setVisibility(View.GONE);
		((ListView) holder.fragment.rootView.findViewById(R.id.topSearchResultList)).setAdapter(null);
		holder.fragment.setListAdapter(null);
	}
}
