/*
 * Starts the receiver the way the app does and checks its native setup, its Bonjour adverts, and
 * its notification with the notification's actions. The static helpers are shared with the other
 * test classes. prepare stores the preferences the tests expect, and startReceiver builds on it to
 * return a running MainActivity. send plays one native sender message for device "d1" and settles.
 * notification and registered read the shadowed notification and NSD managers.
 */
package com.galsario.airplay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.galsario.airplay.config.AddressedPacket;
import com.galsario.airplay.config.NetworkUtils;
import com.galsario.airplay.preference.AppPreferences;
import com.galsario.airplay.preference.SettingsActivity;
import com.galsario.airplay.shadow.ShadowAirPlay;
import com.galsario.m360.belrenor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNsdManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Receiver start and Bonjour, and the notification and its actions. */
@RunWith(RobolectricTestRunner.class)
public class ReceiverTest {
    /**
     * The sender's JSON names device id "d1" as "Phone"; session ids elsewhere are the name-based
     * UUID of "d1".
     */
    static final String DEVICE = "{\"deviceid\":\"d1\",\"devicename\":\"Phone\"}";

    /** The app as the user starts it: splash into the main screen, which binds and starts the receiver. */
    static MainActivity startReceiver() throws Exception {
        // Preferences are stored before the service and the screen exist, and the service is
        // created before launch. The launch result is cast to MainActivity, which relies on first
        // run being off.
        prepare();
        AppHost.service();
        return (MainActivity) AppHost.launch();
    }

    static void prepare() {
        Application app = RuntimeEnvironment.getApplication();
        AppPreferences prefs = new AppPreferences(app);
        // First run is switched off, the same state the onboarding pager leaves behind after its
        // agree button.
        prefs.setFirstRun(false);
        // "Room" is the name the Bonjour lookups and the main screen's name field expect.
        prefs.setDeviceName("Room");
        // The signalling client gets a local address nothing listens on.
        prefs.setApiAddress("ws://localhost:9/");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
    }

    /** Plays the native sender. */
    static void send(int what, int arg1, int arg2) {
        // Sends the message with DEVICE as its payload and settles, so checks made after a send
        // see its effects.
        AirPlay.sendMessage(what, arg1, arg2, DEVICE);
        AppHost.settle();
    }

    static Notification notification() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The receiver's notification is read by id 1.
        return shadowOf(nm).getNotification(1);
    }

    static int notificationIcon() {
        return notification().icon;
    }

    /**
     * Finds an NSD registration by service name and type; it returns null when no listener is
     * registered for that pair.
     */
    static NsdServiceInfo registered(String name, String type) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowNsdManager nsd = shadowOf((NsdManager) app.getSystemService(Context.NSD_SERVICE));
        NsdServiceInfo key = new NsdServiceInfo();
        key.setServiceName(name);
        key.setServiceType(type);
        NsdManager.RegistrationListener listener = nsd.getRegistrationListener(key);
        return listener == null ? null : nsd.getRegisteredServiceInfo(listener);
    }

    @Test
    public void boundMainActivityStartsReceiverAndAdvertisesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new AppPreferences(app).setDevicePassword("pw1");
        // With resolution "1", compatible mode and background running stored, the receiver is
        // expected to get 1920x1080, decoder type 0 and an idle timeout of 300, all checked
        // together below.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(AppPreferences.DEVICE_RESOLUTION_KEY, "1")
                .putBoolean(AppPreferences.COMPATIBLE_MODE_KEY, true)
                .putBoolean(AppPreferences.RUN_BACKGROUND_KEY, true).commit();
        prepare();
        final List<ServiceState> states = new ArrayList<>();
        // Recorded from creation on, before the main screen binds.
        AirPlayService service = AppHost.service().get();
        service.addStateListener(states::add);
        MainActivity main = (MainActivity) AppHost.launch();

        assertEquals(service, main.service);
        assertEquals(Arrays.asList(ServiceState.INITIALIZED, ServiceState.STARTING, ServiceState.STARTED), states);
        assertTrue(ShadowAirPlay.running);
        assertEquals("pw1", ShadowAirPlay.password);
        assertEquals(1920, ShadowAirPlay.width);
        assertEquals(1080, ShadowAirPlay.height);
        assertEquals(0, ShadowAirPlay.decoderType);
        assertEquals(300, ShadowAirPlay.idleTimeout);
        AddressedPacket packet = NetworkUtils.getActiveAddress(app);
        // The hardware address passed to the native layer is compared with the active network's
        // address.
        assertArrayEquals(packet != null ? packet.hardwareAddress : new byte[6], ShadowAirPlay.hardwareAddress);
        // Started with no sender connected, the notification shows the "off" icon.
        assertEquals(R.drawable.icon_m360_off, notificationIcon());
        // From Android 8 a notification without a channel shows only in apps that target below 26.
        assertTrue(notification().getChannelId() != null
                || app.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.O);

        // Started, the receiver is advertised on the network at once.
        assertNotNull(packet);
        NsdServiceInfo airplay = registered("Room", "_airplay._tcp");
        assertNotNull(airplay);
        // The TXT "deviceid" value is the formatted native device id. The RAOP name is the same
        // text without colons plus "@Room", so an id formatted as 01:02:03:04:05:06 gives
        // 010203040506@Room.
        String mac = NetworkUtils.formatMac(ShadowAirPlay.deviceId);
        assertEquals(mac, new String(airplay.getAttributes().get("deviceid"), StandardCharsets.UTF_8));
        // "pw" reads "true" because a password ("pw1") was stored.
        assertEquals("true", new String(airplay.getAttributes().get("pw"), StandardCharsets.UTF_8));
        assertNotNull(registered(mac.replace(":", "") + "@Room", "_raop._tcp"));

        // A network change while running registers the device again, as it is stored now.
        new AppPreferences(app).setDeviceName("Den");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.settle();
        assertNotNull(registered("Den", "_airplay._tcp"));
    }

    @Test
    public void notificationFollowsMediaAndItsActionsWork() throws Exception {
        MainActivity main = startReceiver();
        AirPlayService service = main.service;
        Application app = RuntimeEnvironment.getApplication();

        send(2, 1, 0);   // mirror start: active notification, screen kept on
        assertEquals(R.drawable.icon_m360, notificationIcon());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // Close (INSERT) ends the active session.
        service.onStartCommand(savedIntent(PendingIntent.getService(app, 0,
                new Intent(app, AirPlayService.class).setAction(Intent.ACTION_INSERT), PendingIntent.FLAG_NO_CREATE)), 0, 1);
        // Close leads to the native call recorded as "destroy 0".
        assertTrue(ShadowAirPlay.calls.contains("destroy 0"));
        send(2, 2, 0);   // mirror stop: inactive again
        assertEquals(R.drawable.icon_m360_off, notificationIcon());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // Config (EDIT) opens the main screen in config mode, which opens settings.
        Intent edit = savedIntent(PendingIntent.getActivity(app, 0,
                new Intent(app, MainActivity.class).setAction(Intent.ACTION_EDIT), PendingIntent.FLAG_NO_CREATE));
        // The EDIT intent is enough to start settings from create() alone, without a full setup.
        MainActivity config = Robolectric.buildActivity(MainActivity.class, edit).create().get();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(config).getNextStartedActivity().getComponent().getClassName());

        // Quit (DELETE) stops the receiver and takes the notification away.
        service.onStartCommand(savedIntent(PendingIntent.getService(app, 0,
                new Intent(app, AirPlayService.class).setAction(Intent.ACTION_DELETE), PendingIntent.FLAG_NO_CREATE)), 0, 1);
        AppHost.settle();
        assertEquals(ServiceState.STOPPED, service.getState());
        assertFalse(ShadowAirPlay.running);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A count of zero means DELETE removed notification 1 and no other notification is left.
        assertEquals(0, shadowOf(nm).size());
        assertTrue(main.isFinishing());
    }

    private static Intent savedIntent(PendingIntent pendingIntent) {
        // The action's existence is asserted first, so a missing one fails with this message
        // rather than inside shadowOf.
        assertNotNull("the notification made no such action", pendingIntent);
        return shadowOf(pendingIntent).getSavedIntent();
    }
}
