/*
 * Loads the ImageFragment's first and optional second bitmap from their URLs. It then posts
 * ShowImageRunnable to the UI thread to display them.
 */
package de.selbevia.amboss.android.fragments;

import android.app.ProgressDialog;

import de.selbevia.amboss.android.util.StringUtils;

class LoadImagesTask implements Runnable {
  final ImageFragment fragment;
  final ProgressDialog dialog;
  LoadImagesTask(ImageFragment fragment, ProgressDialog dialog) {
    this.fragment = fragment;
    this.dialog = dialog; 
  }

  @Override
  public void run() {
    // An empty URL skips loading and leaves that bitmap field as it was.
    if (StringUtils.isNotEmpty(fragment.imageUrl)) {
      fragment.bitmap = fragment.loadBitmap(fragment.imageUrl);
    }

    if (StringUtils.isNotEmpty(fragment.secondImageUrl)) {
      fragment.secondBitmap = fragment.loadBitmap(fragment.secondImageUrl);
    }

    fragment.activity.runOnUiThread(new ShowImageRunnable(this));
  }
}
