/*
 * Runs searchOffline for the task's query; SearchRunnable hands it to runOnUiThread, so run
 * executes on the UI thread.
 */
package de.selbevia.amboss.android.fragments;

    class OfflineSearchThread extends Thread {
        final SearchRunnable task; 

        OfflineSearchThread(SearchRunnable task) {
            this.task = task;
        }

        public void run() {
            task.fragment.searchOffline(task.query);
        }
    }
