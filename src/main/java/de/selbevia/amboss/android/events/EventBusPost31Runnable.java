/*
 * Posts ArgumentEvent(31) when run; it is the callback of case 46's dialog.
 */
package de.selbevia.amboss.android.events;

import de.velmetia.EventBus;

final class EventBusPost31Runnable implements Runnable {

	@Override
	public void run() {
		EventBus.getDefault().post(new ArgumentEvent(31));
	}
}
