// Stand-in for the host app's com.belnovio.android.util.Utility; the host brings the real one.
package com.belnovio.android.util;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * The members that the plug-in calls.
 */
public final class Utility {
    private Utility() {
    }

    public static boolean stringIsEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** The number in s, or 0 when it is no number. */
    public static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The first hardware address among this machine's network interfaces, as aa:bb:cc:dd:ee:ff, or null. */
    public static String getLocalMacAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                if (mac != null && mac.length > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : mac) {
                        sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b & 0xff));
                    }
                    return sb.toString();
                }
            }
        } catch (SocketException e) {
            // no interfaces to read
        }
        return null;
    }
}
