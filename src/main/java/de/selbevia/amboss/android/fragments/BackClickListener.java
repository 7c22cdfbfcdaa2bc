package de.selbevia.amboss.android.fragments;

import android.view.View;

class BackClickListener
  implements View.OnClickListener
{
  BackClickListener(WebViewFragment fragement)
  {
    this.fragment = fragement;
  }

  final WebViewFragment fragment;
  
  public void onClick(View view)
  {
    this.fragment.getActivity().getSupportFragmentManager().popBackStack(WebViewFragment.TAG, 1);
  }
}
