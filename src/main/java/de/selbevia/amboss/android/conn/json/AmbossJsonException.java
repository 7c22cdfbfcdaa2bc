/*
 * Holds an error reported by the server, with a numeric code and a message that Gson fills from
 * JSON. The "message" key maps to this class's own detailMessage field, and getMessage and
 * toString read that field, which is set only through JSON or setMessage.
 */
package de.selbevia.amboss.android.conn.json;

import com.google.gson.annotations.SerializedName;

public class AmbossJsonException extends Throwable {

    public static final String TAG = AmbossJsonException.class.getSimpleName();

    /**
     * Stays 0 when the JSON has no code, which matches BaseResponse.UNKNOWN.
     */
    private int code;

    @SerializedName(value = "message")
    private String detailMessage;

    public AmbossJsonException() {
        super();
    }

    public AmbossJsonException(String detailMessage) {
        super(detailMessage);
    }

    public AmbossJsonException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public AmbossJsonException(Throwable throwable) {
        super(throwable);
    }

    @Override
    public String toString() {
        return "AmbossJsonException: (" + getCode() + ") " + getMessage();
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public String getMessage() {
        return detailMessage;
    }

    public void setMessage(String detailMessage) {
        this.detailMessage = detailMessage;
    }
}
