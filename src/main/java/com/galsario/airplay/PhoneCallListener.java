/*
 * Watches telephony call-state changes for the AirPlay service and remembers in phoneCalled
 * whether the phone has rung.
 */
package com.galsario.airplay;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

class PhoneCallListener extends PhoneStateListener {
    final AirPlayService service;
    private boolean phoneCalled = false;

    PhoneCallListener(AirPlayService service) {
        super();
        this.service = service;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        switch (state) {
            // Only the ringing state sets the flag; idle and every other state leave it unchanged.
            case TelephonyManager.CALL_STATE_RINGING:
                phoneCalled = true;
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                if (phoneCalled) {
                }
                break;
            default:
                break;
        }
    }
}
