/*
 * Static helpers shared by the Robolectric tests. They start ApiServer on the port the app is
 * configured for, write a user, licence and authorisation timestamps into the app's storage, drive
 * content installation through the event bus, and poll the main looper until asynchronous work
 * finishes. EventRecorder subscribes to the default bus and keeps every AuthEvent, so tests can
 * wait for a given code.
 */
package de.selbevia.amboss.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import de.velmetia.EventBus;
import de.selbevia.amboss.android.data.ApplicationState;
import de.selbevia.amboss.android.data.Licence;
import de.selbevia.amboss.android.data.LicenceTable;
import de.selbevia.amboss.android.data.User;
import de.selbevia.amboss.android.data.UserTable;
import de.selbevia.amboss.android.events.ArgumentEvent;
import de.selbevia.amboss.android.events.AuthEvent;
import de.selbevia.amboss.android.session.AppSession;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.ApiServer;

/**
 * Shared setup of the tests: the stand-in server, a stored user and licence (where runs of what
 * the licence guards begin), content installed through the app's own update, and waiting for the
 * app's background threads.
 */
public final class AppTestSupport {

    public static final String EMAIL = "anna.berger@example.org";
    public static final String PASSWORD = "Herz2024";
    public static final String USER_XID = "user-anna";
    public static final String TOKEN = "test-token";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms; the long literal keeps multiples such as 365 * DAY in
     * long arithmetic.
     */
    public static final long DAY = 24L * 60 * 60 * 1000;

    private AppTestSupport() {
    }

    public static ApiServer startServer() {
        // The port comes from portFromAppProperties, the same value AuthorisationTest expects in
        // the app's licence link.
        return ApiServer.start(ApiServer.portFromAppProperties());
    }

    /** Runs the main looper until the condition holds; the app's background threads go on meanwhile. */
    public static void idleUntil(Callable<Boolean> condition) {
        // Gives up after 15 s of wall-clock time. Each round idles the main looper once, checks
        // the condition, then sleeps 20 ms so background threads can progress, so the condition is
        // checked at most about 15000 / 20 = 750 times.
        long deadline = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // An exception from the condition, or an interrupt during the sleep, ends the wait as
            // an AssertionError that wraps it.
            throw new AssertionError(e);
        }
        fail("condition not reached in time");
    }

    /** Stores the user as a successful login does, with a token the stand-in accepts. */
    public static User storeUser(Context context, ApiServer server) {
        // The server learns the token before the app can use it; the stored user carries the same
        // TOKEN.
        server.addToken(TOKEN);
        User user = new User(USER_XID, EMAIL, TOKEN, "Anna", "Berger", null);
        new UserTable(context).saveUser(user);
        ApplicationState state = AppSession.getInstance().getApplicationState();
        // The saved application state is pointed at the stored user row through its xid.
        state.setCurrentUserXid(USER_XID);
        AppSession.getInstance().saveApplicationState();
        return user;
    }

    /** Stores a licence and recent authorisation dates, as a granted online authorisation leaves them. */
    public static void storeLicence(Context context, long licenceEnd, long mobileLicenceEnd, long offlineUntil) {
        Licence licence = new Licence();
        licence.setUserXid(USER_XID);
        licence.setLicenseType(Licence.LicenseType.combined);
        licence.setLicenceEnd(licenceEnd);
        licence.setMobileLicenceEnd(mobileLicenceEnd);
        // Offline authorisation lasts seven days, and both the local and the server-side offline
        // end receive the same offlineUntil.
        licence.setOfflineAuthorizationForDays(7);
        licence.setOfflineAuthorizationUntil(offlineUntil);
        licence.setOfflineAuthorizationUntilServer(offlineUntil);
        new LicenceTable(context).saveLicence(licence);
        long now = System.currentTimeMillis();
        // Both last authorisation times are set to now. commit writes synchronously, so the app's
        // first check reads these values. AuthorisationTest overwrites the same keys to simulate
        // an older authorisation.
        context.getSharedPreferences("authorisation_pref", Context.MODE_PRIVATE).edit()
                .putLong("last_offlineauthorisation", now)
                .putLong("last_onlineauthorisation", now)
                .commit();
    }

    /** A logged-in user with a valid licence. */
    public static void storeLicensedUser(Context context, ApiServer server) {
        storeUser(context, server);
        long now = System.currentTimeMillis();
        // Licence and mobile licence end one year from now, and offline authorisation one week
        // from now, so every date check passes.
        storeLicence(context, now + 365 * DAY, now + 365 * DAY, now + 7 * DAY);
    }

    /** Installs the stand-in's content through the app's own update (code 35). */
    public static void installContent() {
        // Completion is detected by the application state's lcVersion reaching 3, not by an event.
        EventBus.getDefault().post(new ArgumentEvent(35, null, "content-3", "3", "minor"));
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppSession.getInstance().getApplicationState().getLcVersion() == 3;
            }
        });
    }

    /** Collects every event posted on the bus, on the posting thread. */
    public static class EventRecorder {
        /**
         * Guarded by its own monitor, because onEvent runs on whichever thread posts.
         */
        public final List<AuthEvent> events = new ArrayList<>();

        public EventRecorder() {
            // Registering in the constructor means only events posted after construction are
            // recorded; this class never unregisters the recorder.
            EventBus.getDefault().register(this);
        }

        /**
         * Because the parameter type is AuthEvent, only AuthEvent instances, including subclasses,
         * reach this method.
         */
        public void onEvent(AuthEvent event) {
            synchronized (events) {
                events.add(event);
            }
        }

        /**
         * Polls through idleUntil, so the test fails if the code has not appeared within 15 s.
         */
        public AuthEvent awaitCode(final int code) {
            idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return find(code) != null;
                }
            });
            return find(code);
        }

        /**
         * Returns the earliest recorded event with the code, or null; later events with the same
         * code are never returned.
         */
        public AuthEvent find(int code) {
            synchronized (events) {
                for (AuthEvent event : events) {
                    if (event.getCode() == code) {
                        return event;
                    }
                }
            }
            return null;
        }
    }
}
