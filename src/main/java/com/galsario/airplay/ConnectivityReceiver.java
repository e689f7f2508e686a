package com.galsario.airplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by AirPlayService for network changes. While the receiver runs, Bonjour is cleared
 * and the device is registered again on the new network (COMMAND_RESTART: SERVER_REG).
 */
class ConnectivityReceiver extends BroadcastReceiver {
    final AirPlayService service;

    ConnectivityReceiver(AirPlayService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (service.isRunning()) {
            service.bonjourService.clear();
            service.handler.obtainMessage(AirPlayService.MSG_SERVICE, AirPlayService.COMMAND_RESTART, 0).sendToTarget();
        }
    }
}
