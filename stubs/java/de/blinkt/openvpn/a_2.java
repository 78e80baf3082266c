// Stand-in for the OpenVPN engine's start call: hands a profile text and its credentials to the engine.
package de.blinkt.openvpn;

import android.content.Context;
import android.os.RemoteException;

import de.blinkt.openvpn.core.m;
import de.blinkt.openvpn.core.r;

public class a_2 {
    private static String lastProfile;
    private static String lastUsername;

    public static void a(Context context, String profile, String name, String username, String password) throws RemoteException {
        lastProfile = profile;
        lastUsername = username;
        r.setConnectedProfile(profile);
        m.start(profile);
    }

    public static String getLastProfile() {
        return lastProfile;
    }

    public static String getLastUsername() {
        return lastUsername;
    }
}
