/*
 * Click listener for AlertDialogs views whose onClick is empty, so a click triggers nothing.
 */
package de.selbevia.amboss.android.fragments;

import android.view.View;

class InertClickListener implements View.OnClickListener {
  private final AlertDialogs fragment;
  InertClickListener(AlertDialogs fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {}
}
