/*
 * Robolectric tests for the two Bonjour registrars. The NSD one is checked through
 * ShadowNsdManager's record of registration listeners, and the JmDNS one by reading its private
 * jmDns field and the services it holds. Both tests register an AirPlay and a RAOP service and
 * check their names, port and TXT values. They then repeat an identical registration and expect
 * the same records back, and finally unregister.
 */
package com.galsario.airplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import org.robolectric.RuntimeEnvironment;

import com.galsario.airplay.bonjour.BonjourImplJmDns;
import com.galsario.airplay.bonjour.BonjourImplNsd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNsdManager;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.jmdns.ServiceInfo;
import javax.jmdns.impl.JmDNSImpl;

@RunWith(RobolectricTestRunner.class)
public class BonjourTest {
    /**
     * Hardware address passed as the device id. The RAOP service name is this address without
     * colons, then @ and the device name, for example 5855CA1AE288@Room.
     */
    private static final String MAC = "58:55:CA:1A:E2:88";

    /**
     * Looks a registration up by name and type through the listener the shadow stored for that
     * pair. It returns null when none is recorded, which the null asserts rely on.
     */
    private static NsdServiceInfo registered(ShadowNsdManager nsd, String name, String type) {
        NsdServiceInfo key = new NsdServiceInfo();
        key.setServiceName(name);
        key.setServiceType(type);
        NsdManager.RegistrationListener listener = nsd.getRegistrationListener(key);
        return listener == null ? null : nsd.getRegisteredServiceInfo(listener);
    }

    private static String attr(NsdServiceInfo info, String key) {
        // TXT values come back as byte arrays and are decoded as UTF-8; a missing key fails with a
        // NullPointerException.
        return new String(info.getAttributes().get(key), StandardCharsets.UTF_8);
    }

    @Test
    public void nsdRegistersAirplayAndRaopWithTxtRecords() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowNsdManager nsd = shadowOf((NsdManager) context.getSystemService(Context.NSD_SERVICE));
        BonjourImplNsd bonjour = new BonjourImplNsd(context);
        InetAddress address = InetAddress.getByName("127.0.0.1");
        // The last argument is what the records publish as pw: true here, false in the later call.
        bonjour.register(address, "Room", MAC, true);

        NsdServiceInfo airplay = registered(nsd, "Room", "_airplay._tcp");
        assertNotNull(airplay);
        assertEquals(47000, airplay.getPort());
        assertEquals(MAC, attr(airplay, "deviceid"));
        assertEquals("true", attr(airplay, "pw"));
        assertEquals("0x5A7FFFF7,0x1E", attr(airplay, "features"));
        assertEquals("AppleTV3,2", attr(airplay, "model"));
        NsdServiceInfo raop = registered(nsd, "5855CA1AE288@Room", "_raop._tcp");
        assertNotNull(raop);
        assertEquals(47000, raop.getPort());
        assertEquals("true", attr(raop, "pw"));
        assertEquals("UDP", attr(raop, "tp"));
        assertEquals("0x5A7FFFF7,0x1E", attr(raop, "ft"));

        // Unchanged configuration: nothing is registered again.
        bonjour.register(address, "Room", MAC, true);
        assertSame(airplay, registered(nsd, "Room", "_airplay._tcp"));

        // A changed name re-registers under the new name.
        bonjour.register(address, "Hall", MAC, false);
        // Re-registering also removed the old name's record, and the new flag shows as pw false.
        assertNull(registered(nsd, "Room", "_airplay._tcp"));
        assertEquals("false", attr(registered(nsd, "Hall", "_airplay._tcp"), "pw"));
        assertNotNull(registered(nsd, "5855CA1AE288@Hall", "_raop._tcp"));

        // Unregistering drops both services, so each lookup below finds no listener.
        bonjour.unregister();
        assertNull(registered(nsd, "Hall", "_airplay._tcp"));
        assertNull(registered(nsd, "5855CA1AE288@Hall", "_raop._tcp"));
    }

    private static JmDNSImpl jmdns(BonjourImplJmDns bonjour) throws Exception {
        // Reflection reads the private field; it is null after unregister, as the last asserts
        // check.
        Field field = BonjourImplJmDns.class.getDeclaredField("jmDns");
        field.setAccessible(true);
        return (JmDNSImpl) field.get(bonjour);
    }

    private static Map<String, ServiceInfo> byType(JmDNSImpl jmdns) {
        Map<String, ServiceInfo> map = new HashMap<>();
        // Keyed by full type with the .local. suffix; a second service of the same type would
        // overwrite the first.
        for (ServiceInfo info : jmdns.getServices().values()) {
            map.put(info.getType(), info);
        }
        return map;
    }

    @Test
    public void jmdnsRegistersSkipsIdenticalAndUnregistersOnLoopback() throws Exception {
        BonjourImplJmDns bonjour = new BonjourImplJmDns(RuntimeEnvironment.getApplication());
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        // Password flag false, so pw is expected as "false" below.
        bonjour.register(loopback, "Room", MAC, false);

        JmDNSImpl jmdns = jmdns(bonjour);
        assertNotNull(jmdns);
        Map<String, ServiceInfo> services = byType(jmdns);
        ServiceInfo airplay = services.get("_airplay._tcp.local.");
        ServiceInfo raop = services.get("_raop._tcp.local.");
        assertEquals("Room", airplay.getName());
        assertEquals(47000, airplay.getPort());
        assertEquals(MAC, airplay.getPropertyString("deviceid"));
        assertEquals("false", airplay.getPropertyString("pw"));
        assertEquals("5855CA1AE288@Room", raop.getName());
        assertEquals("UDP", raop.getPropertyString("tp"));

        // Identical configuration on the same address: same instance, same records.
        bonjour.register(loopback, "Room", MAC, false);
        assertSame(jmdns, jmdns(bonjour));
        assertSame(airplay, byType(jmdns).get("_airplay._tcp.local."));

        bonjour.unregister();
        assertNull(jmdns(bonjour));
        // The kept reference shows the instance was emptied of services, not merely dropped.
        assertTrue(jmdns.getServices().isEmpty());
    }
}
