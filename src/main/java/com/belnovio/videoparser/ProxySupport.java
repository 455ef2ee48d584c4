/*
 * Holds a single process-wide flag; volatile makes a change made on one thread visible to parsers
 * running on others.
 */
package com.belnovio.videoparser;

/**
 * Whether the host's local proxy is on; off until the host turns it on.
 */
public final class ProxySupport {
    private static volatile boolean enabled;

    private ProxySupport() {
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }
}
