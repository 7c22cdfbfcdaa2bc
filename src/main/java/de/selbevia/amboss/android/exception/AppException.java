/*
 * Checked exception for app failures; its four constructors pass message and cause straight to
 * Exception.
 */
package de.selbevia.amboss.android.exception;

public class AppException extends Exception {

    public AppException() {
    }

    public AppException(String detailMessage) {
        super(detailMessage);
    }

    public AppException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public AppException(Throwable throwable) {
        super(throwable);
    }
}
