/*
 * Lazily created single instance that loads a properties file from the app's assets once and
 * answers typed lookups from it. load must succeed before any getter returns real values; until
 * then each getter logs an error and returns its default (null, false or -1).
 */
package de.selbevia.amboss.android.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Helper class to access key-value configuration from an asset file.
 */
public final class AppConfig {

    private static AppConfig instance;
    private Properties properties;
    private boolean loaded = false;
    private Context context = null;

    private AppConfig() {}

    /**
     * Once a load has succeeded, later calls return the cached properties and ignore both
     * arguments, so a second filename is never read. On an IOException loaded stays false and an
     * empty or partly filled Properties is returned, so the next call tries again.
     */
    public Properties load(Context context, String filename) {
        if (loaded) {
            return properties;
        }

        try {
            this.context = context;
            properties = new Properties();
            AssetManager assetManager = context.getAssets();
            InputStream inputStream = assetManager.open(filename);
            properties.load(inputStream);
            inputStream.close();
            loaded = true;
        } catch (IOException e) {
            Log.e("AppConfig", e.toString());
        }

        return properties;
    }

    public String getString(String key) {
        String value = null;
        if (!loaded) {
            Log.e("AppConfig", "Properties must be initialized before usage");
        } else {
            value = properties.getProperty(key);
        }
        return value;
    }

    public boolean getBoolean(String key) {
        boolean value = false;
        if (!loaded) {
            Log.e("AppConfig", "Properties must be initialized before usage");
        } else {
            String str = properties.getProperty(key);
            if (str == null || str.length() == 0) {
                value = false;
            } else {
                // Only a case-insensitive "true" gives true: "TRUE" does, while "yes" and "1" do
                // not.
                value = "true".equalsIgnoreCase(str);
            }
        }
        return value;
    }

    public int getInt(String key) {
        // -1 is returned for a missing, empty or unparsable value, so it cannot be told apart from
        // a stored -1.
        int value = -1;
        if (!loaded) {
            Log.e("AppConfig", "Properties must be initialized before usage");
        } else {
            String str = properties.getProperty(key);
            if (str == null || str.length() == 0) {
                value = -1;
            } else {
                try {
                    value = Integer.valueOf(str);
                } catch (NumberFormatException e) {
                    Log.e("AppConfig", e.getMessage());
                }
            }
        }
        return value;
    }

    public static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }
}
