/*
 * Loads all learning cards from the local table into the CardListFragment and builds a searchable
 * adapter over their titles. It then hands the adapter to the UI thread to attach to the list.
 */
package de.selbevia.amboss.android.fragments;

import android.app.ProgressDialog;

import de.selbevia.amboss.android.adapters.SearchableListAdapter;
import de.selbevia.amboss.android.data.LearningCardsTable;

class LoadCardsTask implements Runnable {
  final CardListFragment fragment;
  final ProgressDialog dialog;
  LoadCardsTask(CardListFragment fragment, ProgressDialog dialog) {
    this.fragment = fragment;
    this.dialog = dialog;
  }

  @Override
  public void run() {
    LearningCardsTable lcTable = new LearningCardsTable(fragment.getActivity());
    fragment.cards = lcTable.getAllCards();
    
    // Titles are copied in list order, so adapter position i matches fragment.cards index i.
    String[] cardTitles = new String[fragment.cards.size()];
    for(int i = 0; i < fragment.cards.size(); i++) {
      cardTitles[i] = fragment.cards.get(i).getTitle();
    }

    fragment.adapter = new SearchableListAdapter (fragment.getActivity(), cardTitles) ;
    // The adapter field is set before posting, so SetAdapterRunnable reads the new adapter.
    fragment.getActivity().runOnUiThread(new SetAdapterRunnable(this));
    dialog.cancel();
  }
}
