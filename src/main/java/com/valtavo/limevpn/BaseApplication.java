package com.valtavo.limevpn;

import android.app.Application;
import android.content.Context;

import e.c.a.a_2;

/**
 * The application: holds the context that PreferenceStore and Analytics use, the VPN-started flag
 * and the event-tracking client.
 */
public class BaseApplication extends Application {
    public static Context appContext;
    // True while a VPN connection is started
    public static boolean isVpnStarted = false;
    public static a_2 trackingClient;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        trackingClient = new a_2();
    }
}
