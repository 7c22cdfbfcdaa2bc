/*
 * Posts ArgumentEvent(36) when run; it is the callback of case 81's restart dialog.
 */
package de.selbevia.amboss.android.events;

import de.velmetia.EventBus;

final class EventBusPost36Runnable implements Runnable {

	@Override
	public void run() {
		EventBus.getDefault().post(new ArgumentEvent(36));
	}
}
