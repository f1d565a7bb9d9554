package com.ralverel.tools.util;

/**
 * The same as SDCardUtil, under the names some callers use.
 */
public class StorageUtil {

    public static boolean isSdcardAvailable() {
        return SDCardUtil.isSDCardEnable();
    }

    public static String getSdcardPath() {
        return SDCardUtil.getSDCardPath();
    }
}
