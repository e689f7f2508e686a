/*
 * Advertises the device on the local network through JmDNS as two DNS-SD services, one of type
 * _airplay._tcp and one of type _raop._tcp, both on port 47000. register stores the requested
 * address, name, id and password flag. It then gets a JmDNS instance through ensureJmDns, which
 * hands creation to a JmDnsCreateTask thread and blocks until it finishes, and registers both
 * services. unregister drops both services and closes the instance through releaseJmDns. The jmDns
 * and address fields are shared with JmDnsCreateTask, so address must be set before any instance
 * is created.
 */
package com.galsario.airplay.bonjour;

import android.content.Context;

import com.galsario.remote.utils.StLogger;

import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

public class BonjourImplJmDns implements BonjourService
{
    static final StLogger LOG = StLogger.create("ST-M360", StLogger.LEVEL_DEBUG);

    /**
     * Written by JmDnsCreateTask under this object's monitor; null means no instance is open.
     */
    JmDNS          jmDns;
    private ServiceInfo airplayService;
    private ServiceInfo raopService;
    private String   serviceName = "";
    private String   deviceId    = "";

    InetAddress address = null;
    private boolean  passwordRequired = false;

    public BonjourImplJmDns(Context context)
    {

    }

    /**
     * Returns true when an instance exists or was just created, and false when creation failed or
     * the wait was interrupted before a result arrived.
     */
    private boolean ensureJmDns() {

        boolean result = true;

        if (jmDns == null) {
            Thread thread = new Thread(new JmDnsCreateTask(this));

            // The thread is started while this method holds the monitor. Its synchronized block,
            // and so its notifyAll, cannot run until wait releases the monitor, so the notify can
            // never arrive before the wait begins.
            synchronized (this) {
                thread.start();
                try {
                    this.wait();
                } catch (InterruptedException e) {
                    LOG.warn("Wait for JmDNS creation interrupted", e);
                }
            }
            if (jmDns == null) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Removes all registrations before closing, then nulls the field so the next ensureJmDns
     * creates a fresh instance; a failed close is logged and the field is still cleared.
     */
    private void releaseJmDns() {
        if (jmDns != null) {
            jmDns.unregisterAllServices();
            try {
                jmDns.close();
            } catch (IOException e) {
                LOG.warn("Close JmDNS failed", e);
            }
            jmDns = null;
        }
    }

    @Override
    public void unregister() {

        // Creates an instance if none is open, so the unregister calls below have a target;
        // releaseJmDns at the end closes it either way.
        ensureJmDns();

        if (airplayService != null) {
            if (LOG.isInfoEnabled()) {
                LOG.info("Unregister AIRPLAY");
            }
            if (jmDns != null) {
                jmDns.unregisterService(airplayService);
            }
            airplayService = null;
        }

        if (raopService != null) {
            if (LOG.isInfoEnabled()) {
                LOG.info("Unregister RAOP");
            }
            if (jmDns != null) {
                jmDns.unregisterService(raopService);
            }
            raopService = null;
        }

        releaseJmDns();
    }

    @Override
    public void register(InetAddress address, String deviceName, String deviceId, boolean authentication) {
        assert address != null;
        assert deviceName != null;
        assert deviceId != null;

        // Applies only while services are held. Same address with the same name, id and password
        // flag is a no-op. Same address with any other change tears everything down first. A
        // different address only closes the old instance, which was bound to the old address.
        if (airplayService != null || raopService != null) {
            if (address.equals(this.address)) {
                if (deviceName.equals(serviceName) && deviceId.equals(this.deviceId) && passwordRequired == authentication) {
                    return;
                }
                if (LOG.isInfoEnabled()) {
                    LOG.info("Re-register service for configuration changed");
                }
                unregister();
            }
            else {
                releaseJmDns();
            }
        }

        // These must be set before ensureJmDns, because JmDnsCreateTask reads address to bind the
        // new instance.
        this.address = address;
        this.serviceName = deviceName;
        this.deviceId = deviceId;
        this.passwordRequired = authentication;

        if (!this.ensureJmDns()) {
            LOG.warn("Open failed, please retry later ...");
        }

        else {
            HashMap<String, String> props = new HashMap<String, String>();

            props.put("deviceid", deviceId);
            props.put("features", "0x5A7FFFF7,0x1E");
            props.put("flags", "0x4");
            props.put("model", "AppleTV3,2");
            props.put("pw", authentication ? "true" : "false");
            props.put("pk", "854854fe04ffd2fdfcac15d9e81f93e05bcebd4d44860b515b44aab49c80e3cb");
            props.put("srcvers", "220.00");
            props.put("vv", "2");

            airplayService = ServiceInfo.create("_airplay._tcp.local.", serviceName, 47000, 0, 0, props);

            try {
                jmDns.registerService(airplayService);
                if (LOG.isInfoEnabled()) {
                    LOG.info("Register for AIRPLAY at " + jmDns.getName());
                }
            } catch (IOException e) {
                LOG.warn("Register airplay failed", e);
            } catch (IllegalStateException e) {
                LOG.warn("Register airplay failed", e);
            }

            props = new HashMap<String, String>();
            props.put("am", "AppleTV3,2");
            props.put("ch", "2");
            props.put("cn", "1,3");
            props.put("da", "true");
            props.put("et", "0,3,5");
            props.put("ft", "0x5A7FFFF7,0x1E");
            props.put("md", "0,1,2");
            props.put("pk", "854854fe04ffd2fdfcac15d9e81f93e05bcebd4d44860b515b44aab49c80e3cb");
            props.put("pw", authentication ? "true" : "false");
            props.put("sf", "0x4");
            props.put("tp", "UDP");
            props.put("vn", "65537");
            props.put("vs", "220.00");
            props.put("vv", "2");

            // The instance name is the device id without colons, then an @, then the service name:
            // id AA:BB:CC and name Den give AABBCC@Den.
            raopService = ServiceInfo.create("_raop._tcp.local.", String.format("%s@%s", deviceId.replace(":", ""), serviceName), 47000, 0, 0, props);

            try {
                jmDns.registerService(raopService);
                if (LOG.isInfoEnabled()) {
                    LOG.info("Register for RAOP at " + jmDns.getName());
                }
            } catch (IOException e) {
                LOG.warn("Register raop failed", e);
            }
        }
    }

    @Override
    public void clear() {
        if (LOG.isVerboseEnabled()) {
            LOG.verbose("BonjourImplJmDNS::clear");
        }

        // Leaves the service fields untouched; with address null, a later register that still
        // holds services takes the different-address branch and re-registers.
        serviceName = "";
        deviceId = "";
        address = null;
        passwordRequired = false;
    }
}
