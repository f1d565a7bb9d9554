/*
 * Keeps at most one receiver registered for connectivity broadcasts and forwards each broadcast,
 * as a connected or not flag from NetworkUtil, to a single static listener. Repeated register
 * calls do nothing until unregister clears the static field.
 */
package com.ralverel.tools.netsate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.ralverel.tools.util.NetworkUtil;

/**
 * Watches connectivity while registered and tells the one listener set last (the screen in
 * front) whether the network is connected.
 */
public class NetStateReceiver extends BroadcastReceiver {

    private static NetStateReceiver receiver;
    /**
     * One listener at a time: a new one replaces the old, and null stops notifications.
     */
    private static NetStateListener listener;

    public static void register(Context context) {
        if (receiver == null) {
            receiver = new NetStateReceiver();
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public static void unregister(Context context) {
        if (receiver != null) {
            // Android expects the context the receiver was registered with.
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public static void setListener(NetStateListener netStateListener) {
        listener = netStateListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with another action, or arriving with no listener set, are ignored.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) && listener != null) {
            listener.onNetStateChanged(NetworkUtil.isNetworkConnected(context));
        }
    }
}
