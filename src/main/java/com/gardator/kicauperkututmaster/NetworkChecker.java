package com.gardator.kicauperkututmaster;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Answers from the device's own network interfaces, so no Context is needed.
 */
final class NetworkChecker {
    private NetworkChecker() {}

    /** True when an interface other than loopback is up and has an address. */
    static boolean isOnline() {
        try {
            Enumeration<NetworkInterface> all = NetworkInterface.getNetworkInterfaces();
            while (all != null && all.hasMoreElements()) {
                NetworkInterface ni = all.nextElement();
                if (ni.isUp() && !ni.isLoopback() && ni.getInetAddresses().hasMoreElements()) return true;
            }
            return false;
        } catch (SocketException e) {
            return false;
        }
    }

    /** There is no setting that limits downloads, so any connection allows them. */
    static boolean canDownload() {
        return isOnline();
    }
}
