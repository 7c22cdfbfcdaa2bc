/*
 * Parses the server's licence authorisation reply and turns it into a Licence through getLicence.
 * Gson fills the dates. The offline authorisation end is first moved back by the offset TimeRanges
 * reports for it, then shifted by how far the local clock is from server_time. The type string
 * must name a Licence.LicenseType constant.
 */
package de.selbevia.amboss.android.conn.json;

import com.google.gson.annotations.SerializedName;

import de.selbevia.amboss.android.data.Licence;
import de.selbevia.amboss.android.util.TimeRanges;

import java.util.Date;

public class AuthorisationResponse extends BaseResponse {

    @SerializedName(value = "mobile_licence_end")
    protected Date mobileLicenceEnd;

    @SerializedName(value = "licence_end")
    protected Date licenceEnd;

    @SerializedName(value = "offline_authorization_until")
    protected Date offlineAuthorizationUntil;

    @SerializedName(value = "offline_authorization_for_days")
    protected int offlineAuthorizationForDays;

    @SerializedName(value = "licence_description")
    protected String licenceDescription;

    @SerializedName(value = "type")
    protected String licenceType;

    @SerializedName(value = "server_time")
    protected Date serverTime;

    @SerializedName(value = "outdated_app_version")
    protected Boolean outdatedAppVersion;

    @SerializedName(value = "onetime_authorization")
    protected Boolean onetimeAuthorization;

    protected AuthorisationResponse() {
        super();
    }

    public Licence getLicence() {
        Licence licence = new Licence();
        if (getLicenceEnd() != null) { licence.setLicenceEnd(getLicenceEnd().getTime()); }
        if (getMobileLicenceEnd() != null) { licence.setMobileLicenceEnd(getMobileLicenceEnd().getTime()); }
        // valueOf throws IllegalArgumentException for a type string that matches no constant, and
        // getLicence passes that on.
        if (getLicenceType() != null) { licence.setLicenseType(Licence.LicenseType.valueOf(getLicenceType())); }
        if (getOfflineAuthorizationUntil() != null) {
            // This offset is subtracted, so the stored server value is the offline end moved back
            // to the start of its range.
            long differenceSinceRangeStart = TimeRanges.getMillisSinceRangeBegin(getOfflineAuthorizationUntil());
            licence.setOfflineAuthorizationUntilServer(getOfflineAuthorizationUntil().getTime() - differenceSinceRangeStart);
        }
        // shift the server based value by the time passed locally since the server time
        long localDifferenceSinceResponse = System.currentTimeMillis() - getServerTime().getTime();
        licence.setOfflineAuthorizationUntil(licence.getOfflineAuthorizationUntilServer() - localDifferenceSinceResponse);
        licence.setOfflineAuthorizationForDays(getOfflineAuthorizationForDays());
        // The licence description is stored as the licence's sync token.
        licence.setSyncToken(getLicenceDescription());
        return licence;
    }

    public Date getMobileLicenceEnd() {
        return mobileLicenceEnd;
    }

    public Date getLicenceEnd() {
        return licenceEnd;
    }

    public Date getOfflineAuthorizationUntil() {
        return offlineAuthorizationUntil;
    }

    public int getOfflineAuthorizationForDays() {
        return offlineAuthorizationForDays;
    }

    public String getLicenceDescription() {
        return licenceDescription;
    }

    public String getLicenceType() {
        return licenceType;
    }

    public Date getServerTime() {
        return serverTime;
    }

    /**
     * Null when the key is absent, so unboxing into boolean would throw.
     */
    public Boolean isOutdatedAppVersion() {
        return outdatedAppVersion;
    }

    public Boolean hasOnetimeAuthorization() {
        return onetimeAuthorization;
    }
}
