/*
 * Runs the first action held by an AlertDialogs fragment when its view is clicked.
 */
package de.selbevia.amboss.android.fragments;

import android.view.View;

class FirstActionClickListener implements View.OnClickListener {
  private final AlertDialogs fragment;
  FirstActionClickListener(AlertDialogs fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    // A null or non-Runnable action makes the click do nothing.
    if (fragment.getFirstAction() instanceof Runnable) {
      ((Runnable) fragment.getFirstAction()).run();
    }
  }
}
