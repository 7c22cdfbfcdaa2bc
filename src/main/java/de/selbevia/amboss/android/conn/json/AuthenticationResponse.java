/*
 * Holds the fields Gson reads from a login reply: session token, user xid, first and last name and
 * a uservoice id, each mapped from its snake_case key and exposed read-only. Error and success
 * state come from BaseResponse.
 */
package de.selbevia.amboss.android.conn.json;

import com.google.gson.annotations.SerializedName;

public class AuthenticationResponse extends BaseResponse {

    @SerializedName(value = "token")
    protected String token;

    @SerializedName(value = "user_xid")
    protected String xid;

    @SerializedName(value = "first_name")
    protected String firstName;

    @SerializedName(value = "last_name")
    protected String lastName;

    @SerializedName(value = "uservoice_id")
    protected String uservoiceId;

    /**
     * Protected, so code outside the package can't construct it directly; Gson still creates
     * instances by reflection.
     */
    protected AuthenticationResponse() {
        super();
    }

    public String getToken() {
        return token;
    }

    public String getXid() {
        return xid;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getUservoiceId() {
        return uservoiceId;
    }
}
