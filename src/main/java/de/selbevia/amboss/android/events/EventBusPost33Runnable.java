package de.selbevia.amboss.android.events;

import de.velmetia.c;

/**
 * Callback of the code 45 timeout dialog. It sends code 33, which only hides progress.
 */
final class EventBusPost33Runnable implements Runnable {

	@Override
	public void run() {
		c.a().e(new ArgumentEvent(33));
	}
}
