/*
 * Posts ArgumentEvent(35) with no message when run. Its arguments are the response's asset id, its
 * version as a String and its update strategy's toString().
 */
package de.selbevia.amboss.android.events;

import de.velmetia.EventBus;
import de.selbevia.amboss.android.conn.json.UpdateResponse;

final class UpdateAvailableRunnable implements Runnable {

	final UpdateResponse response;

	UpdateAvailableRunnable(UpdateResponse response) {
		this.response = response;
	}

	@Override
	public void run() {
		EventBus.getDefault().post(new ArgumentEvent(35, null, response.getAssetId(), String.valueOf(response.getVersion()), response.getUpdateStrategy().toString()));
	}
}
