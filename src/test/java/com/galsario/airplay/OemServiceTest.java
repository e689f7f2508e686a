/*
 * Exercises the OEM binder interface end to end. bind() binds the service with AppHost.BIND_ACTION
 * and wraps the returned binder in OemServiceProxy, so every call is marshalled through a Binder
 * transaction. Callbacks are Recorder instances that turn each call into a short text line. Native
 * sender messages are injected with AirPlay.sendMessage and run by idle(), which drains the
 * service handler's looper and then the main looper. The second test checks that a callback
 * throwing RemoteException is dropped from the service's oemCallbacks while the others keep
 * receiving.
 */
package com.galsario.airplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.view.Surface;

import com.galsario.airplay.preference.AppPreferences;
import com.galsario.airplay.shadow.ShadowAirPlay;
import com.galsario.airplay.shadow.ShadowSurfaceCallbackMediaCodec;
import com.galsario.oem.aidl.IOemService;
import com.galsario.oem.aidl.IOemServiceCallback;
import com.galsario.oem.aidl.OemServiceCallbackStub;
import com.galsario.oem.aidl.OemServiceProxy;
import com.galsario.oem.aidl.OemServiceStub;
import com.galsario.remote.utils.StLogger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNsdManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class OemServiceTest {

    /** Records every callback as one line. */
    static class Recorder extends OemServiceCallbackStub {
        final List<String> events = new ArrayList<>();

        @Override public void onStatusChanged(int status) throws RemoteException { events.add("status " + status); }
        @Override public void onThumbnail(String id, Bitmap b) { events.add("thumb " + id); }
        @Override public void onProgress(String id, float p) { events.add("progress " + id + " " + p); }
        @Override public void onMessage(String m) { events.add("message " + m); }
        @Override public void onCode(String id, int code) { events.add("code " + id + " " + code); }
        @Override public void onEvent(String id, int v) { events.add("rotate " + id + " " + v); }
        @Override public void onFlagChanged(String id, boolean v) { events.add("loading " + id + " " + v); }
        @Override public void onDimension(String id, int w, int h) { events.add("size " + id + " " + w + "x" + h); }
        @Override public void onClosed(String id) { events.add("closed " + id); }
        @Override public void onError(String id, String name, int c) { events.add("connect " + id + " " + name + " " + c); }
        @Override public void onFrame(String id, long t, int x, int y, int w, int h, byte[] d) { events.add("frame " + id); }
    }

    private AirPlayService service;
    private IBinder binder;
    private IOemService oem;
    /**
     * This is the session id the service reports for device "d1": the name-based UUID of the bytes
     * of "d1", the same value as SessionEventsTest.KEY.
     */
    private final String key = UUID.nameUUIDFromBytes("d1".getBytes()).toString();

    @Before
    public void bind() {
        service = AppHost.service().get();
        Context app = RuntimeEnvironment.getApplication();
        // A one-element array is used because the anonymous connection can only write into an
        // effectively final local. It stays empty until the connection is delivered, which is why
        // settle runs before it is read.
        IBinder[] bound = new IBinder[1];
        app.bindService(new Intent(AppHost.BIND_ACTION).setPackage(app.getPackageName()), new ServiceConnection() {
            @Override public void onServiceConnected(ComponentName name, IBinder b) { bound[0] = b; }
            @Override public void onServiceDisconnected(ComponentName name) { }
        }, Context.BIND_AUTO_CREATE);
        AppHost.settle();
        binder = bound[0];
        // Calls go through the proxy and a real Binder transact, not the local object.
        oem = new OemServiceProxy(binder);
    }

    private void idle() {
        // Runs the service handler's looper first, then the main looper; send() uses this instead
        // of AppHost.settle.
        shadowOf(service.handler.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void send(int what, int arg1, int arg2) {
        // The payload names device "d1" as "Phone", so the connect events read "connect <key>
        // Phone 1".
        AirPlay.sendMessage(what, arg1, arg2, "{\"deviceid\":\"d1\",\"devicename\":\"Phone\"}");
        idle();
    }

    /**
     * Looks up the "_airplay._tcp" registration under the given name; it returns null when no
     * listener is registered for it, which the reset check relies on.
     */
    private static NsdServiceInfo nsdAirplay(String name) {
        Context app = RuntimeEnvironment.getApplication();
        ShadowNsdManager nsd = shadowOf((NsdManager) app.getSystemService(Context.NSD_SERVICE));
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(name);
        info.setServiceType("_airplay._tcp");
        NsdManager.RegistrationListener listener = nsd.getRegistrationListener(info);
        return listener == null ? null : nsd.getRegisteredServiceInfo(listener);
    }

    @Test
    public void bindActionGivesOemStubAndEveryCallWorksThroughTheProxy() throws Exception {
        // The OEM action returns the stub itself, and asInterface hands back that same local
        // object; a plain bind to AirPlayService gets a different binder.
        assertTrue(binder instanceof OemServiceStub);
        assertSame(binder, OemServiceStub.asInterface(binder));
        assertFalse(service.onBind(new Intent(service, AirPlayService.class)) instanceof OemServiceStub);

        Recorder first = new Recorder();
        oem.registerCallback(first);
        // Registering reports the current status at once: 0 before start, 2 once started, and 4
        // after the stop at the end.
        assertEquals("status 0", first.events.get(0));

        oem.start();
        idle();
        assertEquals(ServiceState.STARTED, service.getState());
        assertTrue(first.events.contains("status 2"));

        send(2, 1, 0);               // mirror start
        // The size packs the width into the high 16 bits and the height into the low 16: (1280 <<
        // 16) | 720 is 83,886,800, which is reported as 1280x720.
        send(2, 5, (1280 << 16) | 720);
        send(2, 6, 90);
        assertTrue(first.events.contains("connect " + key + " Phone 1"));
        assertTrue(first.events.contains("size " + key + " 1280x720"));

        // A new callback gets the state and every session replayed.
        Recorder second = new Recorder();
        // The first three replayed events come in a fixed order (status, connect, then code); size
        // and rotation are only checked to appear somewhere later.
        oem.registerCallback(second);
        assertEquals("status 2", second.events.get(0));
        assertEquals("connect " + key + " Phone 1", second.events.get(1));
        assertTrue(second.events.get(2).startsWith("code " + key));
        assertTrue(second.events.contains("size " + key + " 1280x720"));
        assertTrue(second.events.contains("rotate " + key + " 90"));
        oem.unregisterCallback(second);

        // Surfaces reach the session's decoder (MediaCodec mode), volume and pause the receiver.
        Surface surface = new Surface(new SurfaceTexture(1));
        // The surface is addressed by the session UUID, but the decoder it opens is recorded under
        // the raw device id "d1".
        oem.attachSurface(key, surface);
        assertTrue(ShadowSurfaceCallbackMediaCodec.open.contains("d1"));
        oem.detachSurface(key, surface);
        assertFalse(ShadowSurfaceCallbackMediaCodec.open.contains("d1"));
        oem.setScale(key, 0.5f);
        assertEquals(0.5f, ShadowAirPlay.volumes.get("d1"), 0f);
        // startSession is checked only through the native call it leads to, recorded as "stop!
        // d1".
        oem.startSession(key);
        assertTrue(ShadowAirPlay.calls.contains("stop! d1"));

        // Display name and status, profile (device password) and version.
        oem.selectDisplay("Living Room");
        assertEquals("Living Room", new AppPreferences(service).getDeviceName());
        assertEquals("Living Room", oem.getStatus());
        oem.setProfile("1234");
        assertEquals("1234", new AppPreferences(service).getDevicePassword());
        assertEquals("1234", ShadowAirPlay.password);
        assertEquals("1234", oem.getVersion());

        // Host name re-registers Bonjour (with a network); Bonjour off unregisters it.
        oem.stopSession("localhost");
        idle();
        assertEquals("localhost", service.hostName);
        assertNotNull(nsdAirplay("Living Room"));
        // reset() is checked through NSD alone: afterwards no listener is registered for "Living
        // Room".
        oem.reset();
        assertNull(nsdAirplay("Living Room"));

        // Log switch.
        oem.setEnabled(true);
        assertEquals(StLogger.LEVEL_DEBUG, StLogger.getLogLevel());
        oem.setEnabled(false);
        assertEquals(StLogger.LEVEL_INFO, StLogger.getLogLevel());

        oem.stop();
        idle();
        assertEquals(ServiceState.STOPPED, service.getState());
        // The second callback was unregistered earlier, so only the first sees the stop status.
        assertTrue(first.events.contains("status 4"));
        assertFalse(second.events.contains("status 4"));
    }

    @Test
    public void callbackThrowingRemoteExceptionIsRemoved() throws Exception {
        Recorder good = new Recorder();
        IOemServiceCallback dead = new Recorder() {
            @Override public void onStatusChanged(int status) throws RemoteException {
                throw new RemoteException("dead");
            }
        };
        oem.registerCallback(good);
        service.oemCallbacks.add(dead);
        oem.start();
        idle();
        assertFalse(service.oemCallbacks.contains(dead));
        assertTrue(service.oemCallbacks.contains(good));
        assertTrue(good.events.contains("status 2"));
    }
}
