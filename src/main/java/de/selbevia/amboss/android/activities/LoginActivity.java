/*
 * Login screen that turns a button press into an event round trip: onClick posts code 20,
 * onEventMainThread handles code 20 by calling attemptLogin, and attemptLogin shows a progress
 * dialog and posts code 30 with the typed email and password. Result codes come back through the
 * same handler. It hides the progress dialog and then either opens the next activity and finishes,
 * marks the fields with an error, or shows a notification overlay. The activity is registered on
 * the default EventBus only between onResume and onPause, and sticky events are replayed on each
 * resume.
 */
package de.selbevia.amboss.android.activities;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import de.velmetia.EventBus;
import de.selbevia.amboss.android.R;
import de.selbevia.amboss.android.conn.ApiClient;
import de.selbevia.amboss.android.events.ArgumentEvent;
import de.selbevia.amboss.android.events.AuthEvent;
import de.selbevia.amboss.android.events.EventDispatcher;
import de.selbevia.amboss.android.events.MessageAndArgumentsEvent;
import de.selbevia.amboss.android.events.MessageCodeEvent;
import de.selbevia.amboss.android.events.ServerMessageEvent;
import de.selbevia.amboss.android.fragments.AlertDialogs;
import de.selbevia.amboss.android.util.AppConfig;
import de.selbevia.amboss.android.util.UiUtils;
import de.selbevia.amboss.android.viewelements.LinkSpan;

public class LoginActivity extends AmbossActivity implements
        View.OnClickListener,
        LinkSpan.LinkClickListener
{
    private static final String TAG = LoginActivity.class.getSimpleName();

    EditText emailField;
    EditText passwordField;

    private Button loginButton;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        this.emailField = ((EditText) findViewById(R.id.login_credentials_email));
        this.passwordField = ((EditText) findViewById(R.id.login_credentials_password));
        this.loginButton = ((Button) findViewById(R.id.login_button));
        this.emailField.setOnClickListener(this);
        this.passwordField.setOnClickListener(this);
        this.loginButton.setOnClickListener(this);

        String rememberPasswordText = getResources().getString(R.string.login_remember_password);
        SpannableStringBuilder ssb = new SpannableStringBuilder(rememberPasswordText);
        // Type 2 is the value onLinkClicked maps to the remember-password link; the span covers
        // the whole text, so a tap anywhere on it counts.
        ssb.setSpan(new LinkSpan(rememberPasswordText, this, 2), 0, rememberPasswordText.length(), 0);
        TextView tv = (TextView) findViewById(R.id.login_remember_password);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(ssb, TextView.BufferType.SPANNABLE);

        String registerText = getResources().getString(R.string.login_register);
        ssb = new SpannableStringBuilder(registerText);
        // Type 1 makes onLinkClicked open the register link.
        ssb.setSpan(new LinkSpan(rememberPasswordText, this, 1), 0, registerText.length(), 0);
        tv = (TextView) findViewById(R.id.login_register);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(ssb, TextView.BufferType.SPANNABLE);

        setupKeyListeners();
        // Focus goes to the button rather than a text field, and the keyboard is hidden, so the
        // screen opens without the soft keyboard covering the form.
        this.loginButton.requestFocus();

        UiUtils.hideKeyboard(this);

    }

    @Override
    protected void onResume()
    {
        // The guard keeps the activity registered only once when onResume runs again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Sticky events that were posted while the activity was paused are passed to the handler
        // here, so a result that arrived off screen is still acted on.
        MessageCodeEvent mce = (MessageCodeEvent) EventBus.getDefault().getStickyEvent(MessageCodeEvent.class);
        if (mce != null) {
            onEventMainThread(mce);
        }

        MessageAndArgumentsEvent event = (MessageAndArgumentsEvent) EventBus.getDefault().getStickyEvent(MessageAndArgumentsEvent.class);
        if (event != null) {
            onEventMainThread(event);
        }

        super.onResume();
    }

    @Override
    protected void onPause()
    {
        // After unregistering, events posted while the activity is hidden are not delivered, apart
        // from the sticky replay in onResume.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    private void setupKeyListeners()
    {
        this.emailField.setOnKeyListener(new LoginFocusKeyListener(this));
        this.passwordField.setOnKeyListener(new LoginKeyboardHideListener(this));
    }

    @Override
    public void onClick(View v)
    {
        // Only the login button acts here; the email and password fields use this listener too,
        // but their clicks fall through the switch.
        switch (v.getId()) {
            case R.id.login_button:
                UiUtils.hideKeyboard(this);
                // The login is not started directly; code 20 is handled in onEventMainThread,
                // which calls attemptLogin.
                EventBus.getDefault().post(new MessageAndArgumentsEvent(20));
                break;
        }
    }

    private void attemptLogin()
    {
        // Without a network connection, no progress dialog is shown and a ServerMessageEvent with
        // code 61 is posted in place of the login request.
        if (ApiClient.isNetworkAvailable(this)) {
            showProgress("", "Login");
            // Code 30 carries the email and password exactly as typed; the progress dialog shown
            // just before stays up until a result code hides it.
            EventBus.getDefault().post(new ArgumentEvent(
                            30,
                            null,
                            this.emailField.getText().toString(),
                            this.passwordField.getText().toString())
            );
        } else {
            EventBus.getDefault().post(new ServerMessageEvent(61));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLinkClicked(String tag, int type, View view)
    {
        Intent i = null;
        // Types other than 1 and 2 return without starting anything; both URLs are read from
        // AppConfig at click time.
        if (type == 1) {
            i = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.getInstance().getString("link.register")));
        } else if (type == 2){
            i = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.getInstance().getString("link.remember.password")));
        } else {
            return;
        }

        startActivity(i);
    }

    public void showError(String errorMessage)
    {
        // The error look is a red stroke of width 1 on both field backgrounds, and clearErrorState
        // undoes it with black; the casts require those backgrounds to be GradientDrawables.
        int colorCode = getResources().getColor(R.color.amboss_red_1);
        TextView errorField = (TextView) findViewById(R.id.login_error_message);
        errorField.setVisibility(View.VISIBLE);
        errorField.setText(errorMessage);
        errorField.setTextColor(colorCode);

        GradientDrawable emailShape = (GradientDrawable) findViewById(R.id.login_credentials_email).getBackground();
        emailShape.setStroke(1, colorCode);
        GradientDrawable passwordShape = (GradientDrawable) findViewById(R.id.login_credentials_password).getBackground();
        passwordShape.setStroke(1, colorCode);
    }

    public void clearErrorState()
    {
        int colorCode = getResources().getColor(R.color.amboss_black);
        TextView errorField = (TextView) findViewById(R.id.login_error_message);
        errorField.setVisibility(View.GONE);

        GradientDrawable emailShape = (GradientDrawable) findViewById(R.id.login_credentials_email).getBackground();
        emailShape.setStroke(1, colorCode);
        GradientDrawable passwordShape = (GradientDrawable) findViewById(R.id.login_credentials_password).getBackground();
        passwordShape.setStroke(1, colorCode);
    }

    /**
     * Runs for each incoming AuthEvent and for the sticky replays from onResume; the keyboard is
     * hidden after every case.
     */
    public void onEventMainThread(AuthEvent event)
    {
        switch(event.getCode()) {
            case 21:
                clearErrorState();
                hideProgress();
                startActivity(new Intent(this, IMPPCopyrightConfirmationActivity.class));
                finish();
                break;
            case 22:
            case 25:
                clearErrorState();
                hideProgress();
                AlertDialogs.showNotification(this, R.id.login_notification_overlay, getString(R.string.notify_headline_error), getString(R.string.login_error_call_support));
                break;
            // Codes 23 and 24 leave the fields marked in red; the notification cases clear the
            // error state first.
            case 23:
                hideProgress();
                showError(getString(R.string.login_error_missing_credentials));
                break;
            case 24:
                hideProgress();
                showError(getString(R.string.login_error_credentials_wrong));
                break;
            case 26:
                clearErrorState();
                hideProgress();
                AlertDialogs.showNotification(this, R.id.login_notification_overlay, getString(R.string.notify_headline_error), getString(R.string.login_error_token_invalid));
                break;
            case 20:
                attemptLogin();
                break;
            case 41:
                hideProgress();
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
            case 42:
            // Only these codes remove the event from the sticky store, so only they are not
            // handled again on the next resume.
            case 49:
                hideProgress();
                EventBus.getDefault().removeStickyEvent(event);
                break;
            default:
                // Any other code goes to EventDispatcher, together with the overlay id that the
                // notifications here use.
                EventDispatcher.handleEvent(event, this, R.id.login_notification_overlay);
        }

        UiUtils.hideKeyboard(this);
    }
}
