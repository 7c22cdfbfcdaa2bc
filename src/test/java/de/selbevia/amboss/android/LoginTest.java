/*
 * Drives the login screen and the drawer's logout under Robolectric against a local ApiServer stub
 * that each test starts fresh and stops afterwards. The login helper builds LoginActivity, fills
 * both credential fields and clicks the button. Each test then idles the main looper through
 * AppTestSupport.idleUntil until a visible outcome appears, such as the activity finishing, the
 * error text or an alert. It then checks what was stored in UserTable and AppSession, which
 * activity was started next and which paths the server received. The logout test instead seeds a
 * user through AppTestSupport and works from MainActivity.
 */
package de.selbevia.amboss.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.selbevia.amboss.android.activities.IMPPCopyrightConfirmationActivity;
import de.selbevia.amboss.android.activities.LoginActivity;
import de.selbevia.amboss.android.activities.MainActivity;
import de.selbevia.amboss.android.adapters.NavigationDrawerAdapter.NavigationItem;
import de.selbevia.amboss.android.data.User;
import de.selbevia.amboss.android.data.UserTable;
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
import org.robolectric.shadows.ShadowGradientDrawable;

import stubs.ApiServer;

/** Login and logout. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * The Robolectric application, which the app code also uses, so a UserTable built on it reads
     * the same stored rows the activity wrote.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void setUp() {
        // A new server per test means calledPaths only holds this test's requests, which the
        // emptyList and singletonList asserts rely on.
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the login screen, types the credentials and clicks the login button. */
    private LoginActivity login(String email, String password) {
        // setup() runs create, start and resume, so the views exist before the fields are looked
        // up.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_credentials_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_credentials_password)).setText(password);
        // The click only starts the login; its outcome arrives through posted work, so every
        // caller must idle before asserting.
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    /**
     * Polls until the error view turns VISIBLE rather than idling once, because the message may
     * only appear after a server round trip.
     */
    private static void awaitErrorMessage(final LoginActivity login) {
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.findViewById(R.id.login_error_message).getVisibility() == View.VISIBLE;
            }
        });
    }

    private static String errorMessage(LoginActivity login) {
        return ((TextView) login.findViewById(R.id.login_error_message)).getText().toString();
    }

    @Test
    public void loginStoresUserAndOpensCopyrightConfirmation() {
        final LoginActivity login = login(AppTestSupport.EMAIL, AppTestSupport.PASSWORD);
        // The activity finishing is the first visible sign of success; the stored user and session
        // are only checked after it.
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });

        // Reads through a new UserTable so the check covers the stored row, not only what the
        // session holds in memory.
        User stored = new UserTable(context).findUser(AppTestSupport.USER_XID);
        assertNotNull(stored);
        assertEquals(AppTestSupport.EMAIL, stored.getEmail());
        assertTrue(stored.isTokenValid());
        assertEquals(AppTestSupport.USER_XID, AppSession.getInstance().getApplicationState().getCurrentUserXid());
        assertEquals(IMPPCopyrightConfirmationActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyPasswordMarksFieldsAndSendsNothing() {
        // With an empty password the input check fails before any request is made.
        final LoginActivity login = login(AppTestSupport.EMAIL, "");
        awaitErrorMessage(login);

        assertEquals(context.getString(R.string.login_error_missing_credentials), errorMessage(login));
        int red = context.getResources().getColor(R.color.amboss_red_1);
        for (int id : new int[] {R.id.login_credentials_email, R.id.login_credentials_password}) {
            // Both fields' backgrounds must be GradientDrawables, or the cast throws; each is
            // expected to carry a 1-pixel stroke in the red resource color.
            ShadowGradientDrawable stroke = shadowOf((GradientDrawable) login.findViewById(id).getBackground());
            assertEquals(red, stroke.getStrokeColor());
            assertEquals(1, stroke.getStrokeWidth());
        }
        // An empty list proves the missing-credentials path never reached the server.
        assertEquals(Collections.emptyList(), server.calledPaths());
    }

    @Test
    public void wrongPasswordShowsCredentialsWrong() {
        final LoginActivity login = login(AppTestSupport.EMAIL, "Falsch");
        awaitErrorMessage(login);

        assertEquals(context.getString(R.string.login_error_credentials_wrong), errorMessage(login));
        // Exactly one call to authenticate.json: the rejected login is not retried.
        assertEquals(Collections.singletonList("authenticate.json"), server.calledPaths());
        assertNull(AppSession.getInstance().getUser());
    }

    @Test
    public void loginWithoutNetworkShowsNoInternetNotice() {
        // A null active network makes the app see no connection before the click.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        final LoginActivity login = login(AppTestSupport.EMAIL, AppTestSupport.PASSWORD);
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for the alert text anywhere in the window; the assert below then reads it
                // from inside the login overlay.
                return login.findViewById(R.id.alert_dialog_text) != null;
            }
        });

        View overlay = login.findViewById(R.id.login_notification_overlay);
        assertEquals(context.getString(R.string.error_no_internet_connection_available),
                ((TextView) overlay.findViewById(R.id.alert_dialog_text)).getText().toString());
        // No request was sent while offline.
        assertEquals(Collections.emptyList(), server.calledPaths());
    }

    @Test
    public void logoutFromDrawerClearsSessionAndOpensLogin() {
        // Seeds the stored user through the server before MainActivity starts, so the screen opens
        // logged in.
        AppTestSupport.storeLicensedUser(context, server);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.EventRecorder recorder = new AppTestSupport.EventRecorder();

        ListView drawerList = (ListView) main.findViewById(R.id.navigation_drawer_list);
        // Scans the drawer adapter for the item whose action code is 33 instead of hard-coding its
        // position; if no item had that code the loop would run past the adapter's end.
        int logoutPosition = 0;
        while (((NavigationItem) drawerList.getAdapter().getItem(logoutPosition)).getActionCode() != 33) {
            logoutPosition++;
        }
        // Passes a freshly built row view, the position and the adapter's id, the same three
        // values ListView hands to its click listener.
        drawerList.performItemClick(drawerList.getAdapter().getView(logoutPosition, null, drawerList),
                logoutPosition, drawerList.getAdapter().getItemId(logoutPosition));
        // Blocks until an event with code 28 has been posted on the bus; only then are the server,
        // table and session checked.
        recorder.awaitCode(28);

        assertTrue(server.calledPaths().contains("logout.json"));
        // The user row stays in the table; only its token is cleared.
        assertNull(new UserTable(context).findUser(AppTestSupport.USER_XID).getToken());
        assertNull(AppSession.getInstance().getUser());
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        // Several activities may have been started; this skips queued intents until one targets
        // LoginActivity, and null means the queue ran out without it.
        while (next != null && !LoginActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull("login screen started", next);
    }
}
