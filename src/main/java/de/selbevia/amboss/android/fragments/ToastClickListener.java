/*
 * Shows a short toast with fixed text, using the ContainerFragment's activity as context, each
 * time its view is clicked.
 */
package de.selbevia.amboss.android.fragments;

import android.view.View;
import android.widget.Toast;

class ToastClickListener implements View.OnClickListener {
  private final ContainerFragment fragment;
  ToastClickListener(ContainerFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    Toast.makeText(fragment.getActivity(),"Yo",Toast.LENGTH_SHORT).show();
  }
}
