/*
 * Static helper that reads the platform's ANDROID_ID, falling back to the text unknown when the
 * lookup gives none.
 */
package de.selbevia.amboss.android.util;

import android.content.Context;
import android.provider.Settings;

/**
 * Identifies this device towards the server.
 */
public final class DeviceIdUtil {

    /**
     * Private so the class is never instantiated; it has only static members.
     */
    private DeviceIdUtil() {
    }

    /**
     * The secure ANDROID_ID, or "unknown" when the platform has none.
     */
    public static String getDeviceId(Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return StringUtils.isEmpty(deviceId) ? "unknown" : deviceId;
    }
}
