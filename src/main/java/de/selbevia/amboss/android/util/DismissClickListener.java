/*
 * Button listener that dismisses the dialog given at construction rather than the interface passed
 * to onClick; UiUtils.showDialog passes that same dialog.
 */
package de.selbevia.amboss.android.util;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {

    final AlertDialog dialog;

    DismissClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.dialog.dismiss();
    }
}
