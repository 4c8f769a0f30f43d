/*
 * Answers connectivity questions from the active network: whether one is connected, and its
 * ConnectivityManager type.
 */
package com.smart.system.jjcommon.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkTypeUtils {

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network that exists but is still connecting counts as unavailable.
        return info != null && info.isConnected();
    }

    /**
     * The ConnectivityManager.TYPE_* of the connected network (1 wifi, 0 mobile), -1 without one.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A connecting network gives -1 too, so -1 here matches false from isNetworkAvailable.
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the service is missing or no network is active; both callers treat null as not
        // connected.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
