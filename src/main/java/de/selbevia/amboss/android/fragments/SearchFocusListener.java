/*
 * Collapses the search menu item's action view once its search field loses focus. The expanded
 * search view therefore closes when the user moves elsewhere.
 */
package de.selbevia.amboss.android.fragments;

import android.view.View;

import com.actionbarsherlock.view.MenuItem;

class SearchFocusListener implements View.OnFocusChangeListener {
  private final LearningCardFragment fragment;
  private final MenuItem item;
  SearchFocusListener(LearningCardFragment fragment, MenuItem item) {
    this.fragment = fragment;
    this.item = item;
  }

  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    if (!hasFocus) {
      item.collapseActionView();
    }
  }
}
