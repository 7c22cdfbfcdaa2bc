/*
 * Runnable that starts an ACTION_VIEW intent for the URI stored under the "link.buylicence" config
 * key. EventDispatcher passes it as the last dialog callback for code 42.
 */
package de.selbevia.amboss.android.events;

import android.content.Intent;
import android.net.Uri;

import de.selbevia.amboss.android.activities.AmbossActivity;
import de.selbevia.amboss.android.util.AppConfig;

final class BuyLicenceLinkFromDialog implements Runnable {

	final AmbossActivity activity;

	BuyLicenceLinkFromDialog(AmbossActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Intent usageBuy = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.getInstance().getString("link.buylicence")));
		activity.startActivity(usageBuy);
	}
}
