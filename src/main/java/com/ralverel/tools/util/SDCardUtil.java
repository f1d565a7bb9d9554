/*
 * Checks whether shared external storage is mounted and gives its absolute path.
 */
package com.ralverel.tools.util;

import android.os.Environment;

/**
 * Shared external storage.
 */
public class SDCardUtil {

    public static boolean isSDCardEnable() {
        // Only MEDIA_MOUNTED counts, so a read-only mount gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
