package com.calmeto.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Describes the active network for the punch record.
 */
public class NetworkUtils {

    /**
     * The type of the active network and its state, e.g. "WIFI CONNECTED" or "MOBILE LTE
     * CONNECTED"; "No network" when there is none. Never null.
     */
    public static String getNetworkInfo(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        if (info == null) {
            return "No network";
        }
        String subtype = info.getSubtypeName();
        return info.getTypeName() + (subtype == null || subtype.isEmpty() ? "" : " " + subtype) + " " + info.getState();
    }
}
