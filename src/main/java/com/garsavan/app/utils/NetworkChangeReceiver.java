/*
 * Broadcast receiver that, on connectivity-change broadcasts, checks whether the mobile or Wi-Fi
 * network is connected and reports the result to every listener in a process-wide static list. The
 * check and the callbacks run on the main thread through a Handler bound to the main looper, so
 * listeners may touch UI. Other actions, including time ticks, are ignored.
 */
package com.garsavan.app.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import net.cellcloud.common.Logger;

import java.util.ArrayList;
import java.util.List;

public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * Static and shared by all receiver instances; adding the same listener twice makes it get two
     * callbacks per change.
     */
    public static List<NetworkListener> listeners = new ArrayList<>();
    ConnectivityManager connectivityManager = null;
    private boolean networkAvailable = true;

    private Handler mainHandler = null;

    public NetworkChangeReceiver(Context context) {
        mainHandler = new Handler(Looper.getMainLooper());
        connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static void addListener(NetworkListener networkListener) {
        listeners.add(networkListener);
    }

    public static void removeListener(NetworkListener networkListener) {
        listeners.remove(networkListener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // With no listeners, the connectivity check is skipped entirely.
            if (!listeners.isEmpty()) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean isNetworkConnected = false;
                        NetworkInfo gprs = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        // Devices without a mobile or Wi-Fi radio return null here
                        if ((gprs != null && gprs.isConnected()) || (wifi != null && wifi.isConnected())) {
                            isNetworkConnected = true;
                        }

                        // Each listener gets the same boolean, computed once per broadcast.
                        for (NetworkListener listener : listeners) {
                            Logger.i(getClass(), "CONNECTIVITY_ACTION");
                            listener.onNetworkChanged(isNetworkConnected);
                        }
                    }
                });
            }
        } else if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
        }
    }
}
