/*
 * Key listener for the e-mail field that moves the focus to the LoginActivity's password field
 * when Enter is released.
 */
package de.selbevia.amboss.android.activities;

import android.view.KeyEvent;
import android.view.View;

/**
 * Enter in the e-mail field moves the focus to the password field.
 */
class LoginFocusKeyListener implements View.OnKeyListener {

    final LoginActivity activity;

    LoginFocusKeyListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only ACTION_UP counts, so one press acts once; returning true consumes the event, and
        // every other key goes on to the view.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            activity.passwordField.requestFocus();
            return true;
        }
        return false;
    }
}
