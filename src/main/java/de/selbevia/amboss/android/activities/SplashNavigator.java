/*
 * Chooses where the splash screen goes when run. If the session holds a user with a valid token it
 * opens MainActivity, and otherwise it opens LoginActivity; in both cases it then finishes the
 * splash screen.
 */
package de.selbevia.amboss.android.activities;

import android.content.Intent;

import de.velmetia.EventBus;
import de.selbevia.amboss.android.events.ArgumentEvent;
import de.selbevia.amboss.android.session.AppSession;

class SplashNavigator implements Runnable {

	final SplashScreen screen;

	SplashNavigator(SplashScreen screen) {
		this.screen = screen;
	}

	@Override
	public void run() {
		Intent i;
		// getUser() is null-checked first, and && stops there, so isTokenValid() is never called
		// on a null user.
		if (AppSession.getInstance().getUser() != null && AppSession.getInstance().getUser().isTokenValid()) {
			// Main Application
			i = new Intent(screen, MainActivity.class);
			screen.startActivity(i);
			EventBus.getDefault().post(new ArgumentEvent(31));
		} else {
			// Login Screen
			i = new Intent(screen, LoginActivity.class);
			screen.startActivity(i);
		}
		screen.finish();
	}
}
