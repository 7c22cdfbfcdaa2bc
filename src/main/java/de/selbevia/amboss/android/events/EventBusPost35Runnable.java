/*
 * Posts a bare ArgumentEvent(35) when run; cases 84/86 use it without an UpdateResponse.
 */
package de.selbevia.amboss.android.events;

import de.velmetia.EventBus;

final class EventBusPost35Runnable implements Runnable {

	@Override
	public void run() {
		EventBus.getDefault().post(new ArgumentEvent(35));
	}
}
