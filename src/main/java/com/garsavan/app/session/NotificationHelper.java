/*
 * Builds and posts chat message notifications, gathering each notification id's messages into one
 * inbox-style notification. Callers get an id per key from getNotificationId and then call notify.
 * notify checks the AppSettings switches, global quiet hours and chat muting before
 * showNotification appends the message and reposts. The singleton keeps the id map, the message
 * lines per id and the builders across calls until cancelNotification or clearAll drops them.
 */
package com.garsavan.app.session;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.garsavan.app.App;
import com.garsavan.app.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 消息提醒（播放声音&震动&通知栏提示）
 */
public class NotificationHelper {
    private static NotificationHelper instance = null;

    private Context context = null;
    /**
     * Starts at -1 so the first new key gets id 0; notify also reads it as the chat id for the
     * per-chat mute check.
     */
    private int lastNotificationId = -1;
    /**
     * Maps a caller's key to its notification id, so a repeated key reuses one notification.
     */
    private Map<String, Integer> notificationIds = new HashMap<>();
    /**
     * Message lines for each notification id; they grow with each message until the id is
     * cancelled or everything is cleared.
     */
    private Map<Integer, List<String>> messagesById = new HashMap<>();
    private Map<Integer, NotificationCompat.Builder> builders = new HashMap<>();

    private final NotificationManager notificationManager;
    private final Uri soundUri;
    private final long[] vibratePattern;

    private NotificationHelper(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/2131099648");
        vibratePattern = new long[]{0, 100, 200, 300};
    }

    public static NotificationHelper getInstance() {
        if (null == instance) {
            instance = new NotificationHelper(App.getAppContext());
        }
        return instance;
    }

    private List<String> addMessage(int notificationId, String text) {
        List<String> messageLines = messagesById.get(notificationId);
        if (null == messageLines) {
            messageLines = new LinkedList<>();
        }
        messageLines.add(text);
        messagesById.put(notificationId, messageLines);
        return messageLines;
    }

    private void showNotification(int notificationId,
                                  String message,
                                  String title,
                                  String ticker,
                                  Intent intent) {
        // SINGLE_TOP reuses the target activity when it is already on top, and the id used as
        // request code gives each notification its own pending intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        List<String> messageLines = addMessage(notificationId, message);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        android.support.v4.app.NotificationCompat.InboxStyle inboxStyle = new android.support.v4.app.NotificationCompat.InboxStyle();
        for (String msgLine : messageLines) {
            inboxStyle.addLine(msgLine);
        }
        String extra = "";
        // With more than one line a counter prefix is added, so the third message reads as [3条]
        // followed by the message.
        if (messageLines.size() > 1) {
            extra = "[" + messageLines.size() + "条]";
        }

        String summaryText = extra + message;
        String tooltipText = extra + ticker;

        inboxStyle.setSummaryText(summaryText);
        builder.setStyle(inboxStyle);

        builder.setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_launcher)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setTicker(tooltipText)
                .setContentTitle(title)
                .setContentText(summaryText)
                .setAutoCancel(true);

        //多条消息不播放声音和震动，只有一条消息才会
        if (AppSettings.isNotifySound() && messageLines.size() == 1) {
            builder.setSound(soundUri);
        } else {
            builder.setSound(null);
        }

        if (AppSettings.isNotifyVibrate() && messageLines.size() == 1) {
            builder.setVibrate(vibratePattern);
        } else {
            builder.setVibrate(null);
        }

        notificationManager.notify(notificationId, builder.build());
        // The builder is kept per id, and only cancelNotification removes it.
        builders.put(notificationId, builder);
    }


    private boolean isInQuietHours() {
        Calendar flattenedPresent = Calendar.getInstance();
        // Times are encoded as hour times 10000 plus minute times 100, so 22:30 becomes 223000;
        // the stored HH:mm strings get the same encoding, which keeps the comparisons consistent.
        int presentMinutes = flattenedPresent.get(Calendar.HOUR_OF_DAY) * 10000 + flattenedPresent.get(Calendar.MINUTE) * 100;

        String[] quietStart = AppSettings.getNoDisturbStartTime().split(":");
        int localStartMinutes = Integer.valueOf(quietStart[0]) * 10000 + Integer.valueOf(quietStart[1]) * 100;
        String[] quietEnd = AppSettings.getNoDisturbEndTime().split(":");
        int localEndMinutes = Integer.valueOf(quietEnd[0]) * 10000 + Integer.valueOf(quietEnd[1]) * 100;

        // A start not after the end is a same-day window, and the defaults 00:00 and 24:00 (0 to
        // 240000) match every time. Otherwise the window crosses midnight: 22:00 to 07:00 matches
        // from 220000 upward or up to 70000.
        if (localStartMinutes <= localEndMinutes) {
            return presentMinutes >= localStartMinutes && presentMinutes <= localEndMinutes;
        }
        return presentMinutes >= localStartMinutes || presentMinutes <= localEndMinutes;
    }

    /**
     * A known key returns its stored id, and a new key takes lastNotificationId plus one; either
     * way lastNotificationId becomes the returned id.
     */
    public int getNotificationId(String key) {
        if (notificationIds.containsKey(key)) {
            lastNotificationId = notificationIds.get(key);
        } else {
            lastNotificationId++;
            notificationIds.put(key, lastNotificationId);
        }
        return lastNotificationId;
    }

    /**
     * 取消通知
     *
     * @param notificationId
     */
    public void cancelNotification(int notificationId) {
        notificationManager.cancel(notificationId);
        builders.remove(notificationId);
        messagesById.remove(notificationId);
    }

    /**
     * Shows the message only when notifications are on and the chat is not muted; with global
     * do-not-disturb on, it is also held back during quiet hours. The chat check uses
     * lastNotificationId, not the notificationId argument.
     */
    public synchronized void notify(int notificationId, String message, String title, String ticker, Intent activityNotification) {
        if (AppSettings.isNotifyEnabled()) {
            boolean quickNoDisturbGlobal = AppSettings.isNoDisturbGlobal();
            boolean quickNoDisturbCurrentChat = AppSettings.isChatNoDisturb(lastNotificationId);
            //全局不免打扰
            if (!quickNoDisturbGlobal && !quickNoDisturbCurrentChat) {
                showNotification(notificationId, message, title, ticker, activityNotification);
            }
            //全局免打扰时间
            if (quickNoDisturbGlobal) {
                if (!isInQuietHours() && !quickNoDisturbCurrentChat) {
                    showNotification(notificationId, message, title, ticker, activityNotification);
                }
            }
        }
    }

    /**
     * Cancels every id handed out and forgets keys and message lines; lastNotificationId is not
     * reset, so new keys keep counting from it.
     */
    public void clearAll() {
        for (Map.Entry<String, Integer> contactIdEntry : notificationIds.entrySet()) {
            int cachedNotificationId = contactIdEntry.getValue();
            notificationManager.cancel(cachedNotificationId);
        }
        notificationIds.clear();
        messagesById.clear();
    }
}
