package com.gardator.kicauperkututmaster;

import android.app.Service;
import android.os.Binder;

/**
 * Binder of a local service; clients cast getService() to the service they bound.
 */
public class PlaybackBinder extends Binder {
    private final Service service;

    public PlaybackBinder(Service service) {
        this.service = service;
    }

    public Service getService() {
        return service;
    }
}
