package de.selbevia.amboss.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;

import de.selbevia.amboss.android.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class UiUtils {

    // hide keyboard
    public static void hideKeyboard(Activity activity) {
        // Does nothing when no view has focus.
        if(activity.getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    public static String getCurrentDate() {
        Calendar now = Calendar.getInstance();
        // Gives a two-digit day and month and a four-digit year, separated by dots, in the
        // device's default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
        return dateFormat.format(now.getTime());
    }

    /**
     * Returns the name of the method at the given position of the current call chain.
     */
    public static String getCallerMethodName(int chainPos) {
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();

        // The offset of 2 skips the top two frames of the trace. A chainPos beyond the trace depth
        // throws ArrayIndexOutOfBoundsException.
        StackTraceElement element = stackTraceElements[chainPos + 2];

        return element.getMethodName();
    }

    /**
     * Convenience method for showing an error dialog without an exception.
     */
    public static void showError(Activity activity, String title, String msg) {
        showErrorOnUi(activity, title, msg, null);
    }

    /**
     * Show a notification dialog on the UI from any thread that has a valid reference to an
     * {@link Activity} context.
     */
    public static void showErrorOnUi(Activity activity, String title, String msg, Exception e) {
        // Dialogs must be built on the main thread. From any other thread, the work is posted
        // through the activity instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // interactivity has to be called on UI thread
            showDialog(activity, title, msg);
        } else {
            activity.runOnUiThread(new ShowErrorRunnable(activity, title, msg));
        }
    }

    /**
     * Show a dialog with an OK button
     */
    static void showDialog(Context context, String title, String msg) {
        // Must run on the UI thread. A null or empty title falls back to R.string.error.
        AlertDialog dialog = new AlertDialog.Builder(context).create();

        if (StringUtils.isEmpty(title)) {
            dialog.setTitle(context.getText(R.string.error));
        } else {
            dialog.setTitle(title);
        }

        dialog.setMessage(msg);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getText(R.string.ok), new DismissClickListener(dialog));
        dialog.show();
    }
}
