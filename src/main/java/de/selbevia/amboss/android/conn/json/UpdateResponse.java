/*
 * Describes a content update: asset id, integer version and a minor, major or force strategy, read
 * from JSON or built directly. The constructor taking the version as a String parses the number;
 * on bad input it reports the error silently and leaves the version at 0.
 */
package de.selbevia.amboss.android.conn.json;

import com.google.gson.annotations.SerializedName;

import org.acra.ACRA;

public class UpdateResponse extends BaseResponse {

    @SerializedName(value = "asset_id")
    private String assetId;

    @SerializedName(value = "version")
    private int version;

    @SerializedName(value = "update_strategy")
    private UpdateStrategy updateStrategy;

    public UpdateResponse() {
        super();
    }

    public UpdateResponse(String assetId, int version, UpdateStrategy updateStrategy) {
        super();
        this.assetId = assetId;
        this.version = version;
        this.updateStrategy = updateStrategy;
    }

    public UpdateResponse(String assetId, String version, UpdateStrategy updateStrategy) {
        super();
        this.assetId = assetId;
        try {
            // "12" gives 12; "v12" or null throws NumberFormatException, so the version stays 0
            // and construction still finishes.
            this.version = Integer.valueOf(version).intValue();
        } catch (NumberFormatException nfe) {
            ACRA.getErrorReporter().handleSilentException(nfe);
        }
        this.updateStrategy = updateStrategy;
    }

    public String getAssetId() {
        return assetId;
    }

    public int getVersion() {
        return version;
    }

    public UpdateStrategy getUpdateStrategy() {
        return updateStrategy;
    }

    /**
     * Gson matches the update_strategy string to these names exactly; a string with no matching
     * name becomes null.
     */
    public static enum UpdateStrategy {minor, major, force}
}
