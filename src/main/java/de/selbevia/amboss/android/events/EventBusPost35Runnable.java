package de.selbevia.amboss.android.events;

import de.velmetia.c;

/**
 * OK callback when no UpdateResponse arrived. It sends code 35 without arguments.
 */
final class EventBusPost35Runnable implements Runnable {

	@Override
	public void run() {
		c.a().e(new ArgumentEvent(35));
	}
}
