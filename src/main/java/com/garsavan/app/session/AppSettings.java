/*
 * Wraps the app's default SharedPreferences in static accessors: typed getters and setters, plus
 * named switches for message notifications, do-not-disturb hours, per-chat muting and the cached
 * user profile. init must run first, because until then prefs is null and every call fails with a
 * NullPointerException. Writes use apply(), so the in-memory value changes at once and the disk
 * write happens in the background.
 */
package com.garsavan.app.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.garsavan.app.data.model.remotemodel.UserEntity;

public class AppSettings {
    /**
     * These strings are the stored key names; changing one leaves values already saved under the
     * old name unread.
     */
    public static final String KEY_MESSAGE_NOTIFY = "message_notify";
    public static final String KEY_MESSAGE_NOTIFY_SOUND = "message_notify_sound";
    public static final String KEY_MESSAGE_NOTIFY_VIBRATE = "message_notify_vibrate";
    public static final String KEY_MESSAGE_NOTIFY_SHOW_DETAIL = "message_notify_show_detail";
    public static final String KEY_MESSAGE_NO_DISTURB_GLOBAL = "message_no_disturb_global";
    public static final String KEY_MESSAGE_NO_DISTURB_START_TIME = "message_no_disturb_start_time";
    public static final String KEY_MESSAGE_NO_DISTURB_END_TIME = "message_no_disturb_end_time";
    /**
     * A prefix, not a full key: the chat id is appended, so chat 42 is stored under
     * message_no_disturb_chat_42.
     */
    public static final String KEY_MESSAGE_NO_DISTURB_CHAT = "message_no_disturb_chat_";
    public static String resourcePathKey = "resource_path";

    /**
     * Shared by every accessor and set only by init.
     */
    private static SharedPreferences prefs = null;

    public static void init(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public static String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public static void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    public static void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public static void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    /**
     * When never set, notifications, sound and detail read as on, while vibration and global
     * do-not-disturb read as off.
     */
    public static void setNotifyEnabled(boolean enable) {
        putBoolean(KEY_MESSAGE_NOTIFY, enable);
    }

    public static boolean isNotifyEnabled() {
        return getBoolean(KEY_MESSAGE_NOTIFY, true);
    }

    public static void setNotifySound(boolean enable) {
        putBoolean(KEY_MESSAGE_NOTIFY_SOUND, enable);
    }

    public static boolean isNotifySound() {
        return getBoolean(KEY_MESSAGE_NOTIFY_SOUND, true);
    }

    public static void setNotifyVibrate(boolean enable) {
        putBoolean(KEY_MESSAGE_NOTIFY_VIBRATE, enable);
    }

    public static boolean isNotifyVibrate() {
        return getBoolean(KEY_MESSAGE_NOTIFY_VIBRATE, false);
    }

    public static void setNotifyShowDetail(boolean enable) {
        putBoolean(KEY_MESSAGE_NOTIFY_SHOW_DETAIL, enable);
    }

    public static boolean isNotifyShowDetail() {
        return getBoolean(KEY_MESSAGE_NOTIFY_SHOW_DETAIL, true);
    }

    public static void setNoDisturbGlobal(boolean enable) {
        putBoolean(KEY_MESSAGE_NO_DISTURB_GLOBAL, enable);
    }

    public static boolean isNoDisturbGlobal() {
        return getBoolean(KEY_MESSAGE_NO_DISTURB_GLOBAL, false);
    }

    public static void setNoDisturbStartTime(String time) {
        putString(KEY_MESSAGE_NO_DISTURB_START_TIME, time);
    }

    public static String getNoDisturbStartTime() {
        // Times are stored as HH:mm strings; the defaults 00:00 and 24:00 span the whole day, and
        // NotificationHelper splits them on the colon.
        return getString(KEY_MESSAGE_NO_DISTURB_START_TIME, "00:00");
    }

    public static void setNoDisturbEndTime(String time) {
        putString(KEY_MESSAGE_NO_DISTURB_END_TIME, time);
    }

    public static String getNoDisturbEndTime() {
        return getString(KEY_MESSAGE_NO_DISTURB_END_TIME, "24:00");
    }

    //chat no disturb
    public static void setChatNoDisturb(boolean enable, int chatId) {
        // Each chat has its own key, and a chat never set reads as not muted.
        putBoolean(KEY_MESSAGE_NO_DISTURB_CHAT + chatId, enable);
    }

    //chat no disturb
    public static boolean isChatNoDisturb(int chatId) {
        return getBoolean(KEY_MESSAGE_NO_DISTURB_CHAT + chatId, false);
    }

    //user info
    public static void saveUserInfo(UserEntity user) {
        Gson gson = new Gson();
        // The whole UserEntity is stored as one JSON string under user_info, overwriting any
        // earlier profile.
        String userInfo = gson.toJson(user);
        prefs.edit().putString("user_info", userInfo).apply();
    }

    public static UserEntity getUserInfo() {
        Gson gson = new Gson();
        String userInfo = prefs.getString("user_info", "");
        // Reads back the JSON written by saveUserInfo using the same default Gson mapping.
        return gson.fromJson(userInfo,UserEntity.class);
    }
}
