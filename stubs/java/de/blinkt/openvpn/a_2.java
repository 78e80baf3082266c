// Stand-in for the OpenVPN engine's start call: hands a profile text and its credentials to the engine.
package de.blinkt.openvpn;

import android.content.Context;
import android.os.RemoteException;

import de.blinkt.openvpn.core.m;
import de.blinkt.openvpn.core.r;

public class a_2 {
    private static String lastProfile;
    private static String lastName;
    private static String lastUsername;
    private static String lastPassword;

    public static void a(Context context, String profile, String name, String username, String password) throws RemoteException {
        lastProfile = profile;
        lastName = name;
        lastUsername = username;
        lastPassword = password;
        r.setConnectedProfile(profile);
        m.start(profile);
    }

    public static String getLastProfile() {
        return lastProfile;
    }

    public static String getLastName() {
        return lastName;
    }

    public static String getLastUsername() {
        return lastUsername;
    }

    public static String getLastPassword() {
        return lastPassword;
    }
}
