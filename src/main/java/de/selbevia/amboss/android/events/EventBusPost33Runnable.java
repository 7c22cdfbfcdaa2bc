/*
 * Posts ArgumentEvent(33) when run; it is the callback of case 45's timeout dialog.
 */
package de.selbevia.amboss.android.events;

import de.velmetia.EventBus;

final class EventBusPost33Runnable implements Runnable {

	@Override
	public void run() {
		EventBus.getDefault().post(new ArgumentEvent(33));
	}
}
