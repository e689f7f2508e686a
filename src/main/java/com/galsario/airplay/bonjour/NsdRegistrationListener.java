/*
 * Receives NsdManager's asynchronous callbacks for one service registration of BonjourImplNsd.
 * Each of the four callbacks only writes a verbose log line through BonjourImplNsd's logger,
 * including the error code on failure. Nothing in the owner changes, so after a failed
 * registration the owner's listener field stays set and the recorded configuration stays in place.
 */
package com.galsario.airplay.bonjour;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

class NsdRegistrationListener implements NsdManager.RegistrationListener {
    final BonjourImplNsd owner;

    NsdRegistrationListener(BonjourImplNsd owner) {
        this.owner = owner;
    }

    @Override
    public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
        BonjourImplNsd.LOG.verbose("BonjourImplNsd::onRegistrationFailed serviceInfo:" + serviceInfo + " errorCode:" + errorCode);
    }

    @Override
    public void onServiceRegistered(NsdServiceInfo serviceInfo) {
        BonjourImplNsd.LOG.verbose("BonjourImplNsd::onServiceRegistered serviceInfo:" + serviceInfo + " serviceName:" + serviceInfo.getServiceName());
    }

    @Override
    public void onServiceUnregistered(NsdServiceInfo serviceInfo) {
        BonjourImplNsd.LOG.verbose("BonjourImplNsd::onServiceUnregistered serviceInfo:" + serviceInfo);
    }

    @Override
    public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
        BonjourImplNsd.LOG.verbose("BonjourImplNsd::onUnregistrationFailed serviceInfo:" + serviceInfo + " errorCode:" + errorCode);
    }
}
