/*
 * Builds an overlay dialog fragment, places it in the caller's container under one shared tag and
 * lets dismissAll remove it by that tag. showDialog fills the texts, labels and actions before the
 * transaction; onCreateView hides every view whose text is null and binds the two buttons to
 * listener classes that get this fragment. Because the transaction uses replace, a new dialog
 * takes the place of whatever the container showed. Both commits allow state loss, so a dialog
 * shown or removed after the activity saved its state is not restored with it.
 */
package de.selbevia.amboss.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import de.selbevia.amboss.android.R;

/**
 * Dialog shown as an overlay fragment in the container view the caller names. Null texts and
 * button labels are left out; a click on a button dismisses the dialog, then runs its action.
 */
public class AlertDialogs extends SherlockFragment {

    /**
     * Every dialog shares this tag, and dismissAll looks it up to find the current one.
     */
    private static final String TAG = AlertDialogs.class.getSimpleName();

    private CharSequence title;
    private CharSequence text;
    private CharSequence text2;
    private CharSequence firstButton;
    private CharSequence secondButton;
    private Runnable firstAction;
    private Runnable secondAction;

    /**
     * Shows a dialog with up to two buttons. A button without label but with an action is shown
     * as OK; a dialog without any button gets one OK button that only dismisses it.
     */
    public static void showDialog(FragmentActivity activity, int containerId, CharSequence title, CharSequence text,
                                  CharSequence text2, CharSequence firstButton, CharSequence secondButton,
                                  Runnable firstAction, Runnable secondAction) {
        AlertDialogs dialog = new AlertDialogs();
        String ok = activity.getString(R.string.ok);
        // noButton is true only when both buttons have neither a label nor an action.
        boolean noButton = firstButton == null && secondButton == null && firstAction == null && secondAction == null;
        dialog.title = title;
        dialog.text = text;
        dialog.text2 = text2;
        // Example: no label but firstAction set gives OK; all four null also gives OK, a button
        // that only dismisses; a given label is always kept.
        dialog.firstButton = firstButton == null && (firstAction != null || noButton) ? ok : firstButton;
        // The second button gets OK only when it has an action, so an empty dialog shows just one
        // button.
        dialog.secondButton = secondButton == null && secondAction != null ? ok : secondButton;
        // Wrapped even when the action is null, so getFirstAction and getSecondAction never return
        // null.
        dialog.firstAction = new CleanupThenRunRunnable(activity, firstAction);
        dialog.secondAction = new CleanupThenRunRunnable(activity, secondAction);

        activity.getSupportFragmentManager().beginTransaction()
                .replace(containerId, dialog, TAG)
                .commitAllowingStateLoss();
    }

    public static void showNotification(FragmentActivity activity, int containerId, CharSequence title, CharSequence text) {
        // All labels and actions are null, so the notice shows title and text with one OK button
        // that only dismisses.
        showDialog(activity, containerId, title, text, null, null, null, null, null);
    }

    public static void dismissAll(FragmentActivity activity) {
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(TAG);
        if (dialog != null) {
            activity.getSupportFragmentManager().beginTransaction().remove(dialog).commitAllowingStateLoss();
        }
    }

    public Object getFirstAction() {
        return firstAction;
    }

    public Object getSecondAction() {
        return secondAction;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_alert_dialogs, container, false);
        // Setting a click listener makes the root clickable, so taps on the overlay are taken by
        // it rather than by the views under it.
        rootView.setOnClickListener(new InertClickListener(this));

        setText(rootView, R.id.alert_dialog_title, title);
        setText(rootView, R.id.alert_dialog_text, text);
        setText(rootView, R.id.alert_dialog_text2, text2);
        // Button labels go through setText too, so a null label hides that button.
        setText(rootView, R.id.alert_dialog_first_button, firstButton);
        setText(rootView, R.id.alert_dialog_second_button, secondButton);
        rootView.findViewById(R.id.alert_dialog_first_button).setOnClickListener(new FirstActionClickListener(this));
        rootView.findViewById(R.id.alert_dialog_second_button).setOnClickListener(new SecondActionClickListener(this));
        return rootView;
    }

    private static void setText(View rootView, int id, CharSequence value) {
        TextView view = (TextView) rootView.findViewById(id);
        // GONE also frees the space, so a missing title, text or button leaves no gap.
        if (value == null) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(value);
        }
    }
}
