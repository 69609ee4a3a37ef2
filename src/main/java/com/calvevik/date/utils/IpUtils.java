/*
 * Scans network interfaces in the order the platform lists them. It returns the first IPv4 address
 * of the first interface that is up and not loopback.
 */
package com.calvevik.date.utils;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The device's IPv4 address on its active interface ("127.0.0.1" when it has none but loopback).
 */
public final class IpUtils {

    private IpUtils() {
    }

    public static String getIpAddress(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Interfaces that are down or loopback are skipped, and IPv6 addresses are passed
                // over, so an interface with only IPv6 yields nothing.
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    if (addr instanceof Inet4Address && !addr.isLoopbackAddress()) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
            // no interfaces readable
        }
        // Reached when no interface qualifies or when listing them throws.
        return "127.0.0.1";
    }

    public static String getRemoteIp(Context context) {
        return getIpAddress(context);
    }
}
