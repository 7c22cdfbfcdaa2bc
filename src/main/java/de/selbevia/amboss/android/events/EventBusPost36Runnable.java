package de.selbevia.amboss.android.events;

import de.velmetia.c;

/**
 * Restart button callback after a successful update (code 81). It sends code 36.
 */
final class EventBusPost36Runnable implements Runnable {

	@Override
	public void run() {
		c.a().e(new ArgumentEvent(36));
	}
}
