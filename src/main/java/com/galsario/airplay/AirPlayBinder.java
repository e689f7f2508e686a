/*
 * Binder that holds an AirPlayService reference and returns it from getService.
 */
package com.galsario.airplay;

import android.os.Binder;

public class AirPlayBinder extends Binder
{
    final AirPlayService service;

    public AirPlayBinder(AirPlayService service) {
        this.service = service;
    }

    public AirPlayService getService() {
        return service;
    }
}
