/*
 * Contract for advertising or withdrawing the device's network services, implemented over JmDNS
 * and NsdManager.
 */
package com.galsario.airplay.bonjour;

import java.net.InetAddress;

public interface BonjourService {
    public void unregister();
    public void register(InetAddress address, String deviceName,String deviceId, boolean authentication);
    public void clear();
}
