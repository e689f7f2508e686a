package com.galsario.airplay.config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Looks up the active network's IPv4 address and MAC, and converts between MAC bytes and text.
 */
public final class NetworkUtils {

    /**
     * What Android reports when the real MAC is hidden; callers replace it.
     */
    private static final byte[] HIDDEN_MAC = {0x02, 0, 0, 0, 0, 0};

    private NetworkUtils() {
    }

    /**
     * The IPv4 address of the active network and its interface's MAC, or null when no network is
     * connected or no interface carries an IPv4 address.
     */
    public static AddressedPacket getActiveAddress(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return null;
        }
        try {
            String interfaceName = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network network = cm.getActiveNetwork();
                LinkProperties link = network == null ? null : cm.getLinkProperties(network);
                interfaceName = link == null ? null : link.getInterfaceName();
            }
            if (interfaceName != null) {
                AddressedPacket packet = fromInterface(NetworkInterface.getByName(interfaceName));
                if (packet != null) {
                    return packet;
                }
            }
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface ni : interfaces) {
                AddressedPacket packet = fromInterface(ni);
                if (packet != null) {
                    return packet;
                }
            }
        } catch (SocketException e) {
            return null;
        }
        return null;
    }

    /**
     * The same lookup as getActiveAddress, for showing the address to the user.
     */
    public static AddressedPacket getLocalAddress(Context context) {
        return getActiveAddress(context);
    }

    private static AddressedPacket fromInterface(NetworkInterface ni) throws SocketException {
        if (ni == null || !ni.isUp() || ni.isLoopback()) {
            return null;
        }
        for (InetAddress address : Collections.list(ni.getInetAddresses())) {
            if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                AddressedPacket packet = new AddressedPacket();
                packet.address = address;
                byte[] mac = ni.getHardwareAddress();
                packet.hardwareAddress = mac != null && mac.length == 6 ? mac : HIDDEN_MAC.clone();
                return packet;
            }
        }
        return null;
    }

    /**
     * Upper-case hex bytes joined by colons, e.g. "58:55:CA:1A:E2:88".
     */
    public static String formatMac(byte[] mac) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mac.length; i++) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(String.format(Locale.US, "%02X", mac[i] & 0xff));
        }
        return sb.toString();
    }

    /**
     * Two hex digits per byte, e.g. "5855CA" gives {0x58, 0x55, 0xCA}.
     */
    public static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
