/*
 * Checks that with no stored user the splash screen finishes itself and starts LoginActivity, and
 * that the login screen then shows the email field, the password field and the login button.
 */
package de.selbevia.amboss.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import de.selbevia.amboss.android.activities.LoginActivity;
import de.selbevia.amboss.android.activities.SplashScreen;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startWithoutStoredUserShowsLoginScreen() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Two seconds of main-looper time let the splash screen's delayed step run before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Built from the recorded intent, so LoginActivity sees any extras the splash screen put
        // on it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertTrue(login.findViewById(R.id.login_credentials_email).isShown());
        assertTrue(login.findViewById(R.id.login_credentials_password).isShown());
        assertTrue(login.findViewById(R.id.login_button).isShown());
    }
}
