/*
 * Runs on the UI thread after LoadImagesTask. It shows the first bitmap and closes the progress
 * dialog. It hides the second image view when no second bitmap was loaded, and hides the footer
 * toolbar when there is no footer text.
 */
package de.selbevia.amboss.android.fragments;

import android.view.View;

import de.selbevia.amboss.android.R;
import de.selbevia.amboss.android.util.StringUtils;

class ShowImageRunnable implements Runnable {
  private final LoadImagesTask task;
  ShowImageRunnable(LoadImagesTask task) {
    this.task = task;
  }

  @Override
  public void run() {
    // A null bitmap simply clears the image view.
    task.fragment.imageView.setImageBitmap(task.fragment.bitmap);
    task.dialog.cancel();

    if (task.fragment.secondBitmap == null) {
      task.fragment.secondImageView.setVisibility(View.GONE);
    }

    if (StringUtils.isEmpty(task.fragment.footerText)) {
      task.fragment.rootView.findViewById(R.id.toolbarFooter).setVisibility(View.GONE);
    }
  }
}
