/*
 * Reports whether the device has an active network that is both available and connected, returning
 * false when the connectivity service or the active network is absent.
 */
package com.valtavo.limevpn.network;

import android.content.Context;
import android.net.ConnectivityManager;

public class NetworkUtils
{
    public static boolean isNetworkAvailable(Context ctx)
    {
        ConnectivityManager connectivityManager  = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager != null && (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected());
    }
}
