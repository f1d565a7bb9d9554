/*
 * Reads and writes two boolean flags in AppSettings, verify_needed and recommand_contact_friend;
 * each getter uses the same key as its setter, and both read as true when nothing has been stored
 * yet.
 */
package com.garsavan.app.ui.setting;

import com.garsavan.app.session.AppSettings;

/**
 * 设置工具类
 */
public class SettingUtils {
    public static void setVerifyNeeded(boolean value) {
        AppSettings.putBoolean("verify_needed", value);
    }

    public static boolean isVerifyNeeded() {
        return AppSettings.getBoolean("verify_needed", true);
    }

    public static void setRecommendMoblieContact(boolean value) {
        AppSettings.putBoolean("recommand_contact_friend", value);
    }

    public static boolean isRecommandMobileContact() {
        return AppSettings.getBoolean("recommand_contact_friend", true);
    }
}
