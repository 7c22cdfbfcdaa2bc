/*
 * Shows the card titles in a list narrowed by a filter field and opens a card when a row is
 * tapped. Loading runs on its own thread in LoadCardsTask, which gets this fragment and a progress
 * dialog; cards, adapter and listView are package-visible for that task and for SearchTextWatcher.
 * A tap maps the row back to a card by its title and posts code 51 with the card's xid.
 */
package de.selbevia.amboss.android.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;

import de.velmetia.EventBus;
import de.selbevia.amboss.android.R;
import de.selbevia.amboss.android.activities.AmbossActivity;
import de.selbevia.amboss.android.adapters.SearchableListAdapter;
import de.selbevia.amboss.android.data.LearningCard;
import de.selbevia.amboss.android.events.ArgumentsEvent;

import java.util.List;

/**
 * List of all cards' titles with a filter field; a click opens the card.
 */
public class CardListFragment extends SherlockFragment implements AdapterView.OnItemClickListener, TitleUpdatable {

    List<LearningCard> cards;
    SearchableListAdapter adapter;
    ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_card_list, container, false);
        listView = (ListView) rootView.findViewById(R.id.card_list);
        listView.setOnItemClickListener(this);
        ((EditText) rootView.findViewById(R.id.card_list_filter)).addTextChangedListener(new SearchTextWatcher(this));

        // Indeterminate and cancelable; the dialog is handed to the loading task together with
        // this fragment.
        ProgressDialog dialog = ProgressDialog.show(getActivity(), null, getString(R.string.waitscreen_title), true, true, null);
        new Thread(new LoadCardsTask(this, dialog)).start();
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // positions follow the filtered titles, so the card is found by its title
        String title = adapter.getItemAt(position);
        // Example: the filter shows [B, D]; a tap at position 1 reads D and opens the first card
        // titled D. Of two cards with the same title the first always wins, and a title with no
        // card posts nothing.
        for (LearningCard card : cards) {
            if (card.getTitle().equals(title)) {
                // Code 51 is the open-card code that MainActivity turns into a card-access
                // request.
                EventBus.getDefault().post(new ArgumentsEvent(51, null, card.getXid()));
                return;
            }
        }
    }

    @Override
    public void onResume() {
        // Set on every resume, so coming back from a card restores this screen's title.
        updateTitle((AmbossActivity) getActivity());
        super.onResume();
    }

    @Override
    public void updateTitle(AmbossActivity activity) {
        activity.setActionBarTitle(getString(R.string.navigation_card_list));
    }
}
