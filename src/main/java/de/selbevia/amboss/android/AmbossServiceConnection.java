/*
 * Keeps the application's ambossService field in step with the service binding. On connect it
 * casts the binder to ServiceBinder, stores the service instance it returns, and posts an
 * ArgumentEvent with code 37 on the default EventBus. On disconnect it clears the field.
 */
package de.selbevia.amboss.android;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import de.velmetia.EventBus;
import de.selbevia.amboss.android.events.ArgumentEvent;
import de.selbevia.amboss.android.service.ServiceBinder;

class AmbossServiceConnection implements ServiceConnection {
    final ApplicationContext application;

    AmbossServiceConnection(ApplicationContext application) {
        this.application = application;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // We've bound to AmbossService, cast the IBinder and get AmbossService instance
        ServiceBinder binder = (ServiceBinder) service;
        this.application.ambossService = binder.getService();
        Log.d(ApplicationContext.TAG, "Amboss service connected");

        // Post event for service bound
        EventBus.getDefault().post(new ArgumentEvent(37));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Cleared so that code reading the field sees null rather than a service whose connection
        // was lost.
        this.application.ambossService = null;
        Log.d(ApplicationContext.TAG, "Amboss service disconnected");
    }
}
