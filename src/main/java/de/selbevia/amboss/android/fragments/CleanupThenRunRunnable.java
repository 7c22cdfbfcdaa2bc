/*
 * Calls AlertDialogs.dismissAll for the given activity, then runs an optional follow-up Runnable.
 */
package de.selbevia.amboss.android.fragments;

import android.support.v4.app.FragmentActivity;

final class CleanupThenRunRunnable implements Runnable {
  private final FragmentActivity activity;
  private final Runnable followUp;
  CleanupThenRunRunnable(FragmentActivity activity, Runnable followUp) {
    this.activity = activity;
    this.followUp = followUp;
  }

  @Override
  public void run() {
    AlertDialogs.dismissAll(activity);
    // A null follow-up is allowed, and then only the dismissal happens.
    if (followUp != null && followUp instanceof Runnable) {
      followUp.run();
    }
  }
}
