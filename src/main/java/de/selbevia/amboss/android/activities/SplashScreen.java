/*
 * Launcher activity that shows the splash layout and, after SPLASH_DELAY, runs SplashNavigator on
 * the main thread through a Handler created there.
 */
package de.selbevia.amboss.android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import de.selbevia.amboss.android.R;

/**
 * Launcher screen; after a short delay SplashNavigator opens the main or the login screen.
 */
public class SplashScreen extends Activity {

	/**
	 * Delay in milliseconds, one second.
	 */
	private static final int SPLASH_DELAY = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		new Handler().postDelayed(new SplashNavigator(this), SPLASH_DELAY);
	}
}
