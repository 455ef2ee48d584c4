/*
 * Answers the device model string from the platform's Build information.
 */
package com.belnovio.videoparser;

import android.os.Build;

final class DeviceUtil {
    private DeviceUtil() {
    }

    /** The device's model name. */
    static String getDeviceName() {
        return Build.MODEL;
    }
}
