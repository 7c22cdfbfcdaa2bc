/*
 * Robolectric tests of the app's authorisation flow, each run against a freshly started ApiServer.
 * They seed storage through AppTestSupport, then trigger checks by posting ArgumentEvent or
 * MessageCodeEvent codes on the default bus or by clicking through activities. They assert on the
 * recorded AuthEvents, on the dialog texts in MainActivity's notification overlay, on the intents
 * started and on the server paths called.
 */
package de.selbevia.amboss.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import de.velmetia.EventBus;
import de.selbevia.amboss.android.activities.IMPPCopyrightConfirmationActivity;
import de.selbevia.amboss.android.activities.MainActivity;
import de.selbevia.amboss.android.conn.json.AmbossJsonException;
import de.selbevia.amboss.android.events.ArgumentEvent;
import de.selbevia.amboss.android.events.AuthEvent;
import de.selbevia.amboss.android.events.MessageCodeEvent;
import de.selbevia.amboss.android.session.AppSession;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ApiServer;

/** Copyright confirmation, authorisation and time check. */
@RunWith(RobolectricTestRunner.class)
public class AuthorisationTest {

    /**
     * The application instance the app itself runs in, so preferences and tables written through
     * it are visible to the app's code.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        // The time-check test stops the server itself and sets this field to null, which this
        // check then skips.
        if (server != null) {
            server.stop();
        }
    }

    private static String text(MainActivity main, int id) {
        // The TextView is looked up inside the notification overlay, so a view with the same id
        // elsewhere in the layout is not picked.
        return ((TextView) main.findViewById(R.id.main_notification_overlay).findViewById(id)).getText().toString();
    }

    private static void awaitDialogText(final MainActivity main, final String text) {
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The dialog view is first looked for in the whole activity, because it is absent
                // until the overlay shows. Polling repeats until the overlay text matches exactly.
                return main.findViewById(R.id.alert_dialog_text) != null && text.equals(text(main, R.id.alert_dialog_text));
            }
        });
    }

    @Test
    public void confirmingCopyrightWithoutLicenceShowsUsageDeniedWithBuyLink() {
        // Only a user is stored, with no licence, so the usage check that follows the confirmation
        // ends in a refusal.
        AppTestSupport.storeUser(context, server);
        // content from an earlier login: the search screen's first-run notice (62) would take the
        // same overlay, in an order that depends on the server's answer time
        AppSession.getInstance().getApplicationState().setLcLastUpdate(1);
        AppSession.getInstance().saveApplicationState();
        // Registered before the activity is built, so events posted during its setup and during
        // the click are recorded.
        AppTestSupport.EventRecorder recorder = new AppTestSupport.EventRecorder();
        IMPPCopyrightConfirmationActivity confirmation =
                Robolectric.buildActivity(IMPPCopyrightConfirmationActivity.class).setup().get();
        // By the time the click returns, the activity is finishing and an event with code 31 is
        // already recorded, as the assertions right after show.
        confirmation.findViewById(R.id.copyright_confirm_button).performClick();

        assertTrue(confirmation.isFinishing());
        assertNotNull(recorder.find(31));
        // The intent the confirmation started is replayed into a real MainActivity so that the
        // resulting dialog can be observed.
        Intent next = shadowOf(confirmation).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        awaitDialogText(main, context.getString(R.string.auth_usage_denied_text_1));

        // the first 42 is the licence stand-in's refusal (code 31), escalated
        assertEquals(31, ((AmbossJsonException) recorder.find(42).getArguments()[0]).getCode());
        assertEquals(context.getString(R.string.auth_usage_denied_header), text(main, R.id.alert_dialog_title));
        assertEquals(context.getString(R.string.auth_usage_denied_button), text(main, R.id.alert_dialog_second_button));
        main.findViewById(R.id.alert_dialog_second_button).performClick();
        // Idling runs the work the click queued before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent buy = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, buy.getAction());
        assertEquals("http://127.0.0.1:" + ApiServer.portFromAppProperties() + "/licence", buy.getDataString());
    }

    @Test
    public void licensedUserIsGrantedUsageAndCardAccess() {
        // The licence is valid for a year and both authorisation times are now, so the checks
        // below are decided without the server and calledPaths stays empty.
        AppTestSupport.storeLicensedUser(context, server);
        AppTestSupport.EventRecorder recorder = new AppTestSupport.EventRecorder();

        EventBus.getDefault().post(new ArgumentEvent(31));
        // Code 31 is answered with 41, and code 32 carrying a card xid is answered with 43 whose
        // only argument is that xid.
        recorder.awaitCode(41);
        EventBus.getDefault().post(new ArgumentEvent(32, null, "lc-herz"));
        AuthEvent granted = recorder.awaitCode(43);

        assertArrayEquals(new Object[] {"lc-herz"}, granted.getArguments());
        assertEquals(Collections.emptyList(), server.calledPaths());
    }

    /**
     * Shared body of the two denial tests. It stores a user and a licence with the given ends,
     * asks for card access to lc-herz, and returns the first argument of the 44 answer. A recorded
     * 43 would mean access was granted, which must not happen.
     */
    private Object cardAccessDenialReason(long licenceEnd, long mobileLicenceEnd) {
        AppTestSupport.storeUser(context, server);
        long now = System.currentTimeMillis();
        AppTestSupport.storeLicence(context, licenceEnd, mobileLicenceEnd, now + 7 * AppTestSupport.DAY);
        AppTestSupport.EventRecorder recorder = new AppTestSupport.EventRecorder();
        EventBus.getDefault().post(new ArgumentEvent(32, null, "lc-herz"));
        AuthEvent denied = recorder.awaitCode(44);
        assertNull(recorder.find(43));
        return denied.getArguments()[0];
    }

    @Test
    public void expiredLicenceDeniesCardAccessWithReason1() {
        long now = System.currentTimeMillis();
        // Licence ended a day ago while the mobile licence runs another year: reason 1.
        assertEquals(1, cardAccessDenialReason(now - AppTestSupport.DAY, now + 365 * AppTestSupport.DAY));
    }

    @Test
    public void expiredMobileLicenceDeniesCardAccessWithReason2() {
        long now = System.currentTimeMillis();
        // The reverse case, licence valid and mobile licence ended a day ago: reason 2.
        assertEquals(2, cardAccessDenialReason(now + 365 * AppTestSupport.DAY, now - AppTestSupport.DAY));
    }

    /**
     * Reason 3 cannot be reached through AuthorisationHandler with the refusing licence stand-in, so
     * its dialog is shown from the event the handler would post.
     */
    @Test
    public void reason3ShowsOfflineAccessNotice() {
        AppTestSupport.storeLicensedUser(context, server);
        // no update on offer, so the main screen's own update check shows nothing
        server.setContentVersion(0);
        // Built without an intent. The idle after the post runs any work the event queued on the
        // main looper before the overlay is read.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EventBus.getDefault().post(new MessageCodeEvent(44, null, 3));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(context.getString(R.string.auth_access_learning_card_denied_header), text(main, R.id.alert_dialog_title));
        assertEquals(context.getString(R.string.auth_access_learning_card_denied_missing_offline),
                text(main, R.id.alert_dialog_text));
    }

    /** Rule: offline, six hours after the last online authorisation, usage stands within the offline days. */
    @Test
    public void offlineUsageAfterSixHoursIsGrantedWithinOfflineDays() {
        AppTestSupport.storeLicensedUser(context, server);
        // 7 × 60 × 60 × 1000 = 25,200,000 ms before now, past the six-hour mark the rule names.
        long sevenHoursAgo = System.currentTimeMillis() - 7 * 60 * 60 * 1000L;
        context.getSharedPreferences("authorisation_pref", Context.MODE_PRIVATE).edit()
                .putLong("last_onlineauthorisation", sevenHoursAgo)
                .putLong("last_offlineauthorisation", sevenHoursAgo)
                .commit();
        // Clearing the active network info makes the app see no connection, so the check has to be
        // decided offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AppTestSupport.EventRecorder recorder = new AppTestSupport.EventRecorder();

        EventBus.getDefault().post(new ArgumentEvent(31));
        recorder.awaitCode(41);

        // A newer offline timestamp shows the check recorded a fresh offline authorisation, and
        // the empty call list shows that no request reached the server.
        assertTrue(context.getSharedPreferences("authorisation_pref", Context.MODE_PRIVATE)
                .getLong("last_offlineauthorisation", 0) > sevenHoursAgo);
        assertEquals(Collections.emptyList(), server.calledPaths());
    }

    @Test
    public void timeCheckSetsOffsetAndKeepsItWhenServerUnreachable() {
        // The server clock runs one hour, 3,600,000 ms, ahead of the device.
        final long offset = 3600000;
        server.setClockOffsetMillis(offset);
        // The first idle binds the service, which posts the time check (37).
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A tolerance of one second absorbs the time between the server's answer and the
                // two clock reads.
                return Math.abs(currentOffset() - offset) < 1000;
            }
        });

        // With the server stopped, the next time check cannot reach it. The null stops tearDown
        // from stopping the server a second time.
        server.stop();
        server = null;
        AppTestSupport.EventRecorder recorder = new AppTestSupport.EventRecorder();
        EventBus.getDefault().post(new ArgumentEvent(37));
        // The service handles its events one after another: with no user stored, the usage check
        // after the time check answers with a logout (33) once the time check has given up.
        EventBus.getDefault().post(new ArgumentEvent(31));
        recorder.awaitCode(33);

        // The offset still matches after the failed check, showing that an unreachable server
        // leaves the earlier offset in place.
        assertTrue(Math.abs(currentOffset() - offset) < 1000);
    }

    private static long currentOffset() {
        // App time minus device time; with the server one hour ahead this comes to about
        // 3,600,000.
        return AppSession.getInstance().getCurrentTimeMillis() - System.currentTimeMillis();
    }
}
