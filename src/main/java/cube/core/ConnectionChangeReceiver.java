/*
 * Listeners register through the static add and remove methods, and each broadcast this receiver
 * gets is passed to a snapshot of them. Connectivity changes become onSuccess with a reachability
 * flag. Time ticks become onResponseCode. Other actions are ignored.
 */
package cube.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Relays network changes to the registered listeners as onSuccess(reachable), and the
 * once-a-minute time tick as onResponseCode(minutes since the epoch). The listener list is
 * static, shared by every receiver.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

    private static final List<ResponseListener> listeners = new ArrayList<>();

    public static void addListener(ResponseListener listener) {
        synchronized (listeners) {
            // A null listener and one already registered are both skipped, so each listener is
            // called at most once per broadcast.
            if (null != listener && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public static void removeListener(ResponseListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        List<ResponseListener> copy;
        synchronized (listeners) {
            // Callbacks run on a copy taken under the lock, so a listener may add or remove
            // listeners from inside its callback, and no lock is held while the callbacks run.
            copy = new ArrayList<>(listeners);
        }
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // Any reachability other than NotReachable counts as reachable.
            boolean reachable = DeviceHelper.getReachability(context) != Reachability.NotReachable;
            for (ResponseListener listener : copy) {
                listener.onSuccess(reachable);
            }
        } else if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            // Whole minutes since the epoch; for example, 120000 ms gives 2.
            int clock = (int) (System.currentTimeMillis() / 60000);
            for (ResponseListener listener : copy) {
                listener.onResponseCode(clock);
            }
        }
    }
}
