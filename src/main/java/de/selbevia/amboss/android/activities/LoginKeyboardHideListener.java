/*
 * Key listener for the password field that hides the soft keyboard of the given LoginActivity when
 * Enter is released.
 */
package de.selbevia.amboss.android.activities;

import android.view.KeyEvent;
import android.view.View;

import de.selbevia.amboss.android.util.UiUtils;

/**
 * Enter in the password field hides the keyboard.
 */
class LoginKeyboardHideListener implements View.OnKeyListener {

    final LoginActivity activity;

    LoginKeyboardHideListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only ACTION_UP counts, so one press acts once; returning true consumes the event, and
        // every other key goes on to the view.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            UiUtils.hideKeyboard(activity);
            return true;
        }
        return false;
    }
}
