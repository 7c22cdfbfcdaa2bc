/*
 * Logout reply with no fields beyond BaseResponse's success and error state.
 */
package de.selbevia.amboss.android.conn.json;

public class LogoutResponse extends BaseResponse {
    protected LogoutResponse() {
        super();
    }
}
