/*
 * Runs the second action held by an AlertDialogs fragment on click; a null or non-Runnable action
 * is ignored.
 */
package de.selbevia.amboss.android.fragments;

import android.view.View;

class SecondActionClickListener implements View.OnClickListener {
  private final AlertDialogs fragment;
  SecondActionClickListener(AlertDialogs fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    if (fragment.getSecondAction() instanceof Runnable) {
      ((Runnable) fragment.getSecondAction()).run();
    }
  }
}
