/*
 * Forwards a tap in the drawer list to NavigationDrawerFragment.selectItem, passing the tapped
 * position and the adapter's item at that position.
 */
package de.selbevia.amboss.android.fragments;

import android.view.View;
import android.widget.AdapterView;

import de.selbevia.amboss.android.adapters.NavigationDrawerAdapter.NavigationItem;

class DrawerItemClickListener implements AdapterView.OnItemClickListener {
  private final NavigationDrawerFragment fragment;
  DrawerItemClickListener(NavigationDrawerFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The cast assumes the drawer adapter holds NavigationItem objects; any other item type throws
    // ClassCastException here.
    NavigationItem item = (NavigationItem) parent.getAdapter().getItem(position);
    fragment.selectItem(position, item);
  }
}
