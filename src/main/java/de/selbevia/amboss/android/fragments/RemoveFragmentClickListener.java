/*
 * On click, removes the ContainerFragment's child fragment in a new transaction through the
 * activity's support fragment manager.
 */
package de.selbevia.amboss.android.fragments;

import android.view.View;

class RemoveFragmentClickListener implements View.OnClickListener {
  private final ContainerFragment fragment;
  RemoveFragmentClickListener(ContainerFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    // commit schedules the removal rather than running it immediately.
    fragment.getActivity().getSupportFragmentManager()
                   .beginTransaction()
                   .remove(fragment.childFragment)
                   .commit();
  }
}
