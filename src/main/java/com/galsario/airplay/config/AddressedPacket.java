package com.galsario.airplay.config;

import java.net.InetAddress;

/**
 * An IPv4 address of the active network together with the hardware (MAC) address of the
 * interface that carries it.
 */
public class AddressedPacket {
    public InetAddress address;
    public byte[] hardwareAddress;
}
