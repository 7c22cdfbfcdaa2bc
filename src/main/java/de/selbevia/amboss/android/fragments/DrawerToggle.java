/*
 * Extends the support drawer toggle so that opening or closing the drawer makes the host activity
 * rebuild its options menu. This lets the menu items follow the drawer state.
 */
package de.selbevia.amboss.android.fragments;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

class DrawerToggle extends ActionBarDrawerToggle {
  private final NavigationDrawerFragment fragment;
  DrawerToggle(NavigationDrawerFragment fragment, Activity activity, DrawerLayout drawerLayout,
      int drawerImageRes, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
    super(activity, drawerLayout, drawerImageRes,
        openDrawerContentDescRes, closeDrawerContentDescRes);
    this.fragment = fragment;
  }

  @Override
  public void onDrawerClosed(View drawerView) {
    super.onDrawerClosed(drawerView);
    // The callback can arrive while the fragment is not added, when getActivity may be null;
    // returning early avoids calling into it.
    if (!fragment.isAdded()) {
      return;
    }
    fragment.getActivity().supportInvalidateOptionsMenu();
  }

  @Override
  public void onDrawerOpened(View drawerView) {
    super.onDrawerOpened(drawerView);
    if (!fragment.isAdded()) {
      return;
    }
    fragment.getActivity().supportInvalidateOptionsMenu();
  }
}
