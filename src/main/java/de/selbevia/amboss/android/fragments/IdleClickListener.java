/*
 * Click listener whose onClick body is empty, so clicks on its view have no effect.
 */
package de.selbevia.amboss.android.fragments;

import android.view.View;

class IdleClickListener implements View.OnClickListener {
  private final ImageFragment fragment;
  IdleClickListener(ImageFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {}
}
