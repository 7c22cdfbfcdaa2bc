/*
 * Carries an activity, title and message to the UI thread, where UiUtils.showErrorOnUi posts it
 * with runOnUiThread to show the OK dialog.
 */
package de.selbevia.amboss.android.util;

import android.app.Activity;

final class ShowErrorRunnable implements Runnable {

    final Activity activity;

    final String title;

    final String message;

    ShowErrorRunnable(Activity activity, String title, String message) {
        this.activity = activity;
        this.title = title;
        this.message = message;
    }

    @Override
    public void run() {
        UiUtils.showDialog(activity, title, message);
    }
}
