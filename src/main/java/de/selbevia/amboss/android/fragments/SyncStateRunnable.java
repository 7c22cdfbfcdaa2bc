/*
 * Updates the drawer toggle's indicator to match the drawer's current open or closed state when
 * run.
 */
package de.selbevia.amboss.android.fragments;

class SyncStateRunnable implements Runnable {
  private final NavigationDrawerFragment fragment;
  SyncStateRunnable(NavigationDrawerFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void run() {
    fragment.drawerToggle.syncState();
  }
}
