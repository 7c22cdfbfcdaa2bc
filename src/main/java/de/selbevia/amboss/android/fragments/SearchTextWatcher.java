/*
 * Filters the CardListFragment's adapter with the current text on each change to the search field.
 */
package de.selbevia.amboss.android.fragments;

import android.text.Editable;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher {
  private final CardListFragment fragment;
  SearchTextWatcher(CardListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
    // fragment.adapter must already be set, by LoadCardsTask, before the first keystroke.
    // Filtering runs asynchronously and publishes its results to the adapter.
    fragment.adapter.getFilter().filter(text);
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
  @Override
  public void afterTextChanged(Editable s) {}
}
