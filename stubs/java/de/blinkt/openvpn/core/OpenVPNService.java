// Stand-in for the OpenVPN engine's service: formats a byte count for people.
package de.blinkt.openvpn.core;

import android.content.res.Resources;

public class OpenVPNService {
    private static final String[] UNITS = {"B", "kB", "MB", "GB", "TB"};

    public static String a(long bytes, boolean perSecond, Resources res) {
        double value = bytes;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        String text = unit == 0 ? bytes + " B" : String.format("%.1f %s", value, UNITS[unit]);
        return perSecond ? text + "/s" : text;
    }
}
