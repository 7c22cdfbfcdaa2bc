/*
 * Base of every JSON reply. It holds a success flag and an optional AmbossJsonException parsed
 * from the error object, and setting that exception also reports it silently through ACRA. Callers
 * check hasException, then call escalateException. That method posts a plain or sticky EventBus
 * event for each code it handles and returns false for other codes, which are left to the caller.
 */
package de.selbevia.amboss.android.conn.json;

import de.velmetia.EventBus;
import de.selbevia.amboss.android.events.MessageCodeEvent;
import de.selbevia.amboss.android.events.MessageAndArgumentsEvent;
import de.selbevia.amboss.android.events.ArgumentEvent;
import de.selbevia.amboss.android.events.MessageEvent;

import org.acra.ACRA;

public class BaseResponse {

    public static final String TAG = BaseResponse.class.getSimpleName();

    /**
     * Server error codes compared with AmbossJsonException.getCode; they aren't declared in
     * numeric order, and 0 is what a missing code becomes.
     */
    public static final int UNKNOWN = 0;

    public static final int USER_INVALID = 1;

    public static final int TOKEN_INVALID = 2;

    public static final int TOKEN_EXPIRED = 3;

    public static final int USAGE_CONSTRAINTS_FAILED = 4;

    public static final int ARGUMENT_INVALID = 6;

    public static final int FORCE_APP_UPDATE = 8;

    public static final int LOGIN_ACCESS_DENIED = 11;

    public static final int LOGIN_WRONG_CREDENTIALS = 12;

    public static final int MANDATORY_PARAMETER_INCOMPLETE = 5;

    public static final int OPERATION_NOT_SUPPORTED = 7;

    public static final int LEARNING_CARD_ACCESS_EXPIRED = 13;

    public static final int UNKNOWN_ASSET = 61;

    public static final int NO_LICENCE_AVAILABLE = 31;

    public static final int TOO_MANY_ACTIVE_DEVICES = 33;

    public static final int NO_LEARNING_CARD_UPDATE_AVAILABLE = 41;

    public static final int LEARNING_CARD_UPDATE_AVAILABLE = 42;

    public static final int LEARNING_CARD_UPDATE_NECESSARY = 43;

    private static final String ERROR = "Es ist ein schwerer Fehler aufgetreten (Fehlercode: ";


    private AmbossJsonException exception;

    /**
     * Starts true, so a reply without a success key counts as successful.
     */
    private Boolean success = true;

    /**
     * Posts an event for known error codes; returns whether the error was handled.
     */
    public boolean escalateException() {
        if (!hasException()) {
            return false;
        }
        // Only the default branch clears this, so any listed code counts as handled.
        boolean handled = true;
        switch (getException().getCode()) {
            // Sticky, so a subscriber that registers later still receives the message; a second,
            // non-sticky event follows it.
            case TOKEN_INVALID:
                EventBus.getDefault().postSticky(new MessageAndArgumentsEvent(26, getException().getMessage(), getException()));
                EventBus.getDefault().post(new ArgumentEvent(33));
                break;
            case FORCE_APP_UPDATE:
                EventBus.getDefault().post(new MessageEvent(87, getException().getMessage(), getException()));
                break;
            case NO_LEARNING_CARD_UPDATE_AVAILABLE:
                EventBus.getDefault().post(new MessageEvent(85, getException().getMessage(), getException()));
                break;
            case LEARNING_CARD_UPDATE_NECESSARY:
                EventBus.getDefault().post(new MessageEvent(86, getException().getMessage(), getException()));
                break;
            // Licence and device-limit errors are also posted sticky, so a screen that opens
            // afterwards can still show them.
            case NO_LICENCE_AVAILABLE:
                EventBus.getDefault().postSticky(new MessageCodeEvent(42, getException().getMessage(), getException()));
                break;
            case LOGIN_ACCESS_DENIED:
                EventBus.getDefault().post(new MessageAndArgumentsEvent(25, getException().getMessage(), getException()));
                break;
            case LOGIN_WRONG_CREDENTIALS:
                EventBus.getDefault().post(new MessageAndArgumentsEvent(24, getException().getMessage(), getException()));
                break;
            case TOO_MANY_ACTIVE_DEVICES:
                EventBus.getDefault().postSticky(new MessageCodeEvent(49, getException().getMessage(), getException()));
                break;
            // Codes with no case here, such as TOKEN_EXPIRED, UNKNOWN_ASSET or
            // LEARNING_CARD_UPDATE_AVAILABLE, post nothing and return false.
            default:
                handled = false;
                break;

        }

        return handled;

    }

    public boolean hasException() {
        return exception != null;
    }

    public boolean hasSuccess() {
        // Unboxes the Boolean, so this throws if setSuccess(null) was called or the JSON held a
        // null success value.
        return success;
    }

    public AmbossJsonException getException() {
        return exception;
    }

    public void setException(AmbossJsonException exception) {
        this.exception = exception;
        // Each time an exception is set it is also sent to ACRA as a silent report, whether or not
        // it is later escalated.
        ACRA.getErrorReporter().handleSilentException(exception);
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }
}
