/*
 * Holds one user in memory: xid, email, names, uservoiceId, a token and an attached Licence.
 * UserTable fills and persists every field except licence, which is set only through setLicence.
 */
package de.selbevia.amboss.android.data;

import de.selbevia.amboss.android.util.StringUtils;

public class User {
	
	private static final String TAG = User.class.getSimpleName();
	
	protected String xid;
	
	protected String email;
	
	protected String token;
	
	protected Licence licence;
	
	protected String firstName;
	
	protected String lastName;
	
	protected String uservoiceId;
	
	public User() {
		super();
	}
	
	/**
	 * Leaves licence null, as it is not a constructor argument.
	 */
	public User(String xid, String email, String token, String firstName, String lastName, String uservoiceId) {
		super();
		this.xid = xid;
		this.email = email;
		this.token = token;
		this.firstName = firstName;
		this.lastName = lastName;
		this.uservoiceId = uservoiceId;
	}
	
	/**
	 * Reports only whether a token string is present, via StringUtils.isNotEmpty; it does not
	 * check the token with the server or for expiry.
	 */
	public boolean isTokenValid() {
		return StringUtils.isNotEmpty(token);
	}
	
	public String getEmail() {
		return email;
	}
	
	public void setEmail(String email) {
		this.email = email;
	}
	
	public String getToken() {
		return token;
	}
	
	public void setToken(String token) {
		this.token = token;
	}
	
	public String getXid() {
		return xid;
	}
	
	public void setXid(String xid) {
		this.xid = xid;
	}
	
	public String getFirstName() {
		return firstName;
	}
	
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	
	public String getLastName() {
		return lastName;
	}
	
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	
	public void setUservoiceId(String uservoiceId) {
		this.uservoiceId = uservoiceId;
	}

	public Licence getLicence() {
		return licence;
	}

	public void setLicence(Licence licence) {
		this.licence = licence;
	}

	public String getUservoiceId() {
		return uservoiceId;
	}
	
}
