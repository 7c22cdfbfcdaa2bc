/*
 * Holds one user's licence record as it is loaded from and saved to the licence table. End and
 * offline-authorization times are longs, which the Date getters read as milliseconds since the
 * epoch, building a new Date on each call. An id of 0 marks a record not yet stored; LicenceTable
 * sets the id after inserting it.
 */
package de.selbevia.amboss.android.data;

import java.util.Date;

public class Licence {
	private static final String TAG = Licence.class.getSimpleName();
	protected long id;
	protected String userXid;
	protected long licenceEnd;
	protected long mobileLicenceEnd;
	protected LicenseType licenseType;

	protected long offlineAuthorizationUntil;
	protected int offlineAuthorizationForDays;
	protected long offlineAuthorizationUntilServer;
	protected String syncToken;

	@Override
	public String toString() {
		// Shows only the licence end, offline days and offline-until values.
		return "licEnd:" + licenceEnd + " |authDays:" + offlineAuthorizationForDays + " |offUntil:" + offlineAuthorizationUntil;
	}

	/**
	 * Two licences match if both have positive, equal ids. Otherwise they match only if licence
	 * end, type, offline days and offline-until are all equal; the user, the mobile end and the
	 * server offline time are not compared. E.g. ids 5 and 0 fall through to the field comparison.
	 */
	public boolean matches(Licence otherLic) {
		if (otherLic == null) {
			return false;
		}

		if (getId() > 0 && otherLic.getId() > 0 && getId() == otherLic.getId()) {
			return true;
		}

		return getLicenceEnd() == otherLic.getLicenceEnd()
				&& getLicenseType() == otherLic.getLicenseType()
				&& getOfflineAuthorizationForDays() == otherLic.getOfflineAuthorizationForDays()
				&& getOfflineAuthorizationUntil() == otherLic.getOfflineAuthorizationUntil();
	}

	/**
	 * LicenceTable.saveLicence uses this to choose between insert and update.
	 */
	public boolean isNew() {
		return id == 0;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUserXid() {
		return userXid;
	}

	public void setUserXid(String userXid) {
		this.userXid = userXid;
	}

	public long getLicenceEnd() {
		return licenceEnd;
	}

	/**
	 * A licenceEnd of 0 gives the epoch start itself.
	 */
	public Date getLicenceEndDate() {
		return new Date(licenceEnd);
	}

	public void setLicenceEnd(long licenceEnd) {
		this.licenceEnd = licenceEnd;
	}
	
	public LicenseType getLicenseType() {
		return licenseType;
	}

	public void setLicenseType(LicenseType licenseType) {
		this.licenseType = licenseType;
	}

	public long getMobileLicenceEnd() {
		return mobileLicenceEnd;
	}

	public void setMobileLicenceEnd(long mobileLicenceEnd) {
		this.mobileLicenceEnd = mobileLicenceEnd;
	}

	public Date getMobileLicenceEndDate() {
		return new Date(mobileLicenceEnd);
	}

	public int getOfflineAuthorizationForDays() {
		return offlineAuthorizationForDays;
	}

	public void setOfflineAuthorizationForDays(int offlineAuthorizationForDays) {
		this.offlineAuthorizationForDays = offlineAuthorizationForDays;
	}

	public long getOfflineAuthorizationUntilServer() {
		return offlineAuthorizationUntilServer;
	}

	public void setOfflineAuthorizationUntilServer(long offlineAuthorizationUntilServer) {
		this.offlineAuthorizationUntilServer = offlineAuthorizationUntilServer;
	}

	public long getOfflineAuthorizationUntil() {
		return offlineAuthorizationUntil;
	}

	public void setOfflineAuthorizationUntil(long offlineAuthorizationUntil) {
		this.offlineAuthorizationUntil = offlineAuthorizationUntil;
	}

	public Date getOfflineAuthorizationUntilServerDate() {
		return new Date(offlineAuthorizationUntilServer);
	}

	public Date getOfflineAuthorizationUntilDate() {
		return new Date(offlineAuthorizationUntil);
	}

	public void setSyncToken(String syncToken) {
		this.syncToken = syncToken;
	}

	/**
	 * Constants are stored by name in licence_type and read back with valueOf, so renaming one
	 * makes stored rows with the old name unreadable.
	 */
	public enum LicenseType{campus,question,learningcard,combined}
}
