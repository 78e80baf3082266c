// Stand-in for the OpenVPN engine's profile manager: remembers the connected profile until told to forget it.
package de.blinkt.openvpn.core;

import android.content.Context;

public class r {
    private static String connectedProfile;

    public static void setConnectedProfile(String profile) {
        connectedProfile = profile;
    }

    public static void g(Context context) {
        connectedProfile = null;
    }
}
