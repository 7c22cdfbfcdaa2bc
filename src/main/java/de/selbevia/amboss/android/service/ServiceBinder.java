package de.selbevia.amboss.android.service;

import android.os.Binder;

/**
 * This class implements the Binder pattern. It provides access to the underlying AmbossService instance.
 */
public class ServiceBinder extends Binder {

    /**
     * This is a strong reference, so any client holding the binder keeps the service object
     * reachable.
     */
    private final AmbossService service;

    /**
     * Constructor.
     * @param service AmbossService This instance provides access to the underlying AmbossService instance.
     */
    public ServiceBinder(AmbossService service) {
        this.service = service;
    }

    /**
     * Provides access to the underlying AmbossService instance.
     * @return AmbossService service instance.
     */
    public AmbossService getService() {
        return service;
    }
}
