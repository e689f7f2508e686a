/*
 * Publishes the same two DNS-SD services as the JmDNS variant, _airplay._tcp and _raop._tcp on
 * port 47000 with matching TXT attributes, but through Android's NsdManager, obtained once in the
 * constructor. register records the configuration and hands each service to the manager with its
 * own NsdRegistrationListener, whose callbacks arrive asynchronously and only log. unregister
 * releases both listeners and resets the recorded configuration, so the next register starts from
 * scratch. clear keeps all state.
 */
package com.galsario.airplay.bonjour;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import com.galsario.remote.utils.StLogger;

import java.net.InetAddress;

@SuppressLint("NewApi")
public class BonjourImplNsd implements BonjourService {
    static final StLogger LOG = StLogger.create("ST-M360", StLogger.LEVEL_DEBUG);
    private String deviceId = "";
    private String serviceName = "";

    private NsdManager nsdManager;
    /**
     * Each registration holds its own listener. The listener object is the handle NsdManager needs
     * to unregister that service, and null means not registered.
     */
    private NsdManager.RegistrationListener airplayListener;
    private NsdManager.RegistrationListener raopListener;/* Nsd Raop */

    private InetAddress address = null;
    private boolean passwordRequired = false;

    public BonjourImplNsd(Context context) {
        LOG.verbose("BonjourImplNsd::constructor");
        nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
    }

    @Override
    public void unregister() {
        LOG.verbose("BonjourImplNsd::unregisterService");
        // NsdManager throws IllegalArgumentException for a listener it does not know; the
        // exception is printed and the field is cleared anyway, so a second unregister does
        // nothing.
        if (null != airplayListener) {
            try {
                nsdManager.unregisterService(airplayListener);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            airplayListener = null;
        }
        if (null != raopListener) {
            try {
                nsdManager.unregisterService(raopListener);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            raopListener = null;
        }
        // Clearing address makes the next register skip the unchanged-configuration check and
        // register anew.
        address = null;
        deviceId = null;
        serviceName = null;
        passwordRequired = false;
    }

    @Override
    public void register(InetAddress address, String deviceName, String deviceId, boolean authentication) {
        LOG.verbose("BonjourImplNsd::registerService addr:" + address + " deviceName:" + deviceName + " deviceId:<" + deviceId + "> auth:" + authentication);

        assert address != null;
        assert deviceName != null;
        assert deviceId != null;

        // A non-null address means a register ran with no unregister since. Only name, id and
        // password flag are compared, not the address, so a call with a new address but the same
        // other values returns early.
        if (null != this.address) {
            if (deviceName.equals(serviceName) && deviceId.equals(this.deviceId) && passwordRequired == authentication) {
                LOG.info("- configuration not changed");
                return;
            }

            LOG.info("Re-register service for configuration changed");
            unregister();
        }

        // Stored before the service records are built, because they read deviceId and address from
        // these fields.
        this.address = address;
        this.serviceName = deviceName;
        this.deviceId = deviceId;
        this.passwordRequired = authentication;

        NsdServiceInfo airplayInfo = new NsdServiceInfo();
        airplayInfo.setHost(this.address);
        airplayInfo.setPort(47000);
        airplayInfo.setServiceName(serviceName);
        airplayInfo.setServiceType("_airplay._tcp");
        airplayInfo.setAttribute("deviceid", deviceId);
        airplayInfo.setAttribute("features", "0x5A7FFFF7,0x1E");
        airplayInfo.setAttribute("flags", "0x4");
        airplayInfo.setAttribute("model", "AppleTV3,2");
        airplayInfo.setAttribute("pw", authentication ? "true" : "false");
        airplayInfo.setAttribute("pk", "854854fe04ffd2fdfcac15d9e81f93e05bcebd4d44860b515b44aab49c80e3cb");
        airplayInfo.setAttribute("srcvers", "220.00");
        airplayInfo.setAttribute("vv", "2");

        LOG.verbose("BonjourImplNsd::regiterService airplayInfo:<" + airplayInfo + ">");
        // Registration is asynchronous, so the log line below records the request, not success;
        // only the listener reports the outcome.
        if (airplayInfo.getServiceName() != null) {
            airplayListener = new NsdRegistrationListener(this);
            try {
                nsdManager.registerService(airplayInfo, NsdManager.PROTOCOL_DNS_SD, airplayListener);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            LOG.info("Register for AIRPLAY");
        }

        NsdServiceInfo raopInfo = new NsdServiceInfo();
        raopInfo.setHost(address);
        raopInfo.setPort(47000);
        // The name is the id stripped of colons, joined to the service name with @: 11:22 and Den
        // give 1122@Den.
        raopInfo.setServiceName(String.format("%s@%s", this.deviceId.replace(":", ""), serviceName));
        raopInfo.setServiceType("_raop._tcp");
        raopInfo.setAttribute("am", "AppleTV3,2");
        raopInfo.setAttribute("ch", "2");
        raopInfo.setAttribute("cn", "1,3");
        raopInfo.setAttribute("da", "true");
        raopInfo.setAttribute("et", "0,3,5");
        raopInfo.setAttribute("ft", "0x5A7FFFF7,0x1E");
        raopInfo.setAttribute("md", "0,1,2");
        raopInfo.setAttribute("pk", "854854fe04ffd2fdfcac15d9e81f93e05bcebd4d44860b515b44aab49c80e3cb");
        raopInfo.setAttribute("pw", authentication ? "true" : "false");
        raopInfo.setAttribute("sf", "0x4");
        raopInfo.setAttribute("tp", "UDP");
        raopInfo.setAttribute("vn", "65537");
        raopInfo.setAttribute("vs", "220.00");
        raopInfo.setAttribute("vv", "2");

        LOG.verbose("BonjourImplNsd::regiterService raopInfo:<" + raopInfo + ">");
        if (raopInfo.getServiceName() != null) {
            raopListener = new NsdRegistrationListener(this);
            try {
                nsdManager.registerService(raopInfo, NsdManager.PROTOCOL_DNS_SD, raopListener);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            LOG.info("Register for RAOP");
        }
    }

    @Override
    public void clear() {
        // Only logs; the recorded configuration survives, so a later identical register still
        // returns early.
        LOG.verbose("BonjourImplNsd::clear");
    }
}
