/*
 * Process-wide singleton for session state: application context, current user with licence, stored
 * application state, server endpoint and a clock offset. init must run first, because the getters
 * that reach the database or package manager read the weakly held context. User, state, endpoint
 * and app version are loaded on first access and cached after that. getCurrentTimeMillis and
 * getCurrentDate add the offset set by setTimeOffset to the device clock.
 */
package de.selbevia.amboss.android.session;

import android.content.Context;
import android.content.pm.PackageManager;

import de.selbevia.amboss.android.data.ApplicationState;
import de.selbevia.amboss.android.data.ApplicationStateTable;
import de.selbevia.amboss.android.data.Licence;
import de.selbevia.amboss.android.data.LicenceTable;
import de.selbevia.amboss.android.data.User;
import de.selbevia.amboss.android.data.UserTable;
import de.selbevia.amboss.android.util.AppConfig;
import de.selbevia.amboss.android.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.Date;

public class AppSession {

    private static AppSession instance;

    private User user;

    private ApplicationState applicationState;

    /**
     * Holds only the application context (see init), so no activity is kept alive.
     */
    private WeakReference<Context> context;

    private String serverEndpoint;

    private String appVersion;

    private static final String TAG = AppSession.class.getSimpleName();

    /**
     * Milliseconds added to System.currentTimeMillis; 0 until setTimeOffset is called.
     */
    private long timeOffset = 0;

    private AppSession() {
    }

    public String getAppVersion() {
        if (appVersion == null) {
            try {
                // Read once and cached; if the package lookup fails, "n/a" is cached instead and
                // never retried.
                appVersion = context.get().getPackageManager().getPackageInfo(context.get().getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException nfe) {
                appVersion = "n/a";
            }
        }
        return appVersion;
    }

    public static AppSession getInstance() {
        if (instance == null) {
            instance = new AppSession();
        }
        return instance;
    }

    public void init(Context cntxt) {
        context = new WeakReference<>(cntxt.getApplicationContext());
        // On first run no state is stored yet. The application timestamp is set to the current
        // offset-adjusted time; lcLastUpdate stays 0 until the first content install. The state
        // is persisted at once.
        if (getApplicationState() == null) {
            applicationState = new ApplicationState();
            applicationState.setApplicationLastUpdate(getCurrentTimeMillis());
            saveApplicationState();
        }
    }

    public synchronized void saveApplicationState() {
        // A new table helper is created on each save; synchronized so concurrent saves on the
        // session don't interleave.
        ApplicationStateTable applicationStateTable = new ApplicationStateTable(context.get());
        applicationStateTable.saveState(applicationState);
    }

    public long getCurrentTimeMillis() {
        return System.currentTimeMillis() + timeOffset;
    }

    public Date getCurrentDate() {
        return new Date(System.currentTimeMillis() + timeOffset);
    }

    public User getUser() {
        // Cached once found; while there is no current user xid or no stored user, this stays null
        // and the lookup repeats on the next call.
        if (user == null) {
            // Relies on init having loaded or created the application state; otherwise this
            // throws.
            String userXid = getApplicationState().getCurrentUserXid();
            if (!StringUtils.isEmpty(userXid)) {
                UserTable userTable = new UserTable(context.get());
                user = userTable.findUser(userXid);
                if (user != null) {
                    LicenceTable licenceTable = new LicenceTable(context.get());
                    Licence licence = licenceTable.findByUserXid(user.getXid());
                    // The licence is attached only when loading from the tables; a user passed to
                    // setUser keeps whatever licence it already has.
                    user.setLicence(licence);
                }
            }
        }
        return user;
    }

    public void setUser(User aUser) {
        user = aUser;
    }

    public void setTimeOffset(long aTimeOffset) {
        // Example: an offset of 5000 makes getCurrentTimeMillis and getCurrentDate return device
        // time plus 5 seconds.
        timeOffset = aTimeOffset;
    }

    public ApplicationState getApplicationState() {
        if (applicationState == null) {
            ApplicationStateTable applicationStateTable = new ApplicationStateTable(context.get());
            applicationState = applicationStateTable.loadState();
        }
        return applicationState;
    }

    public String getServerEndpoint() {
        if (serverEndpoint == null) {
            // Resolved once per process; later config changes have no effect. The dev endpoint
            // replaces it only when dev.active is on and the dev key is present.
            serverEndpoint = AppConfig.getInstance().getString("amboss.server.endpoint");
            if (isDevActive() && AppConfig.getInstance().getString("amboss.server.endpoint.dev") != null) {
                serverEndpoint = AppConfig.getInstance().getString("amboss.server.endpoint.dev");
            }
        }
        return serverEndpoint;
    }

    public Boolean isDevActive() {
        return AppConfig.getInstance().getBoolean("dev.active");
    }
}
