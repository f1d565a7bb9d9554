package com.ralverel.tools.util;

import android.os.Build;

public class DeviceUtils {

    /**
     * The device maker, e.g. "Xiaomi".
     */
    public static String getVendor() {
        return Build.MANUFACTURER;
    }

    /**
     * The Android API level of the device.
     */
    public static int getVersionCode() {
        return Build.VERSION.SDK_INT;
    }
}
