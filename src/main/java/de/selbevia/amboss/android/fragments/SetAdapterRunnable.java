/*
 * Attaches the adapter built by LoadCardsTask to the fragment's list view; it is posted to the UI
 * thread.
 */
package de.selbevia.amboss.android.fragments;

class SetAdapterRunnable implements Runnable {
  private final LoadCardsTask task;
  SetAdapterRunnable(LoadCardsTask task) {
    this.task = task;
  }

  @Override
  public void run() {
    task.fragment.listView.setAdapter(task.fragment.adapter);
  }
}
