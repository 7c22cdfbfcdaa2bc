/*
 * Pops the back stack up to and including the newest entry named WebViewFragment.TAG, removing
 * every fragment added from that entry onward in one step.
 */
package de.selbevia.amboss.android.fragments;

import android.support.v4.app.FragmentManager;
import android.view.View;

class BackClickListener
  implements View.OnClickListener
{
  BackClickListener(WebViewFragment fragment)
  {
    this.fragment = fragment;
  }

  final WebViewFragment fragment;
  
  public void onClick(View view)
  {
    this.fragment.getActivity().getSupportFragmentManager().popBackStack(WebViewFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
  }
}
