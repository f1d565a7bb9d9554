/* Small replacement of the cellcloud talk library, written for this project: helpers. */
package net.cellcloud.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class Utils {

    private Utils() {
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null != cm ? cm.getActiveNetworkInfo() : null;
        return null != info && info.isConnected();
    }
}
