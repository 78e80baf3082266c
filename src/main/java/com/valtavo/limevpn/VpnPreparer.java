package com.valtavo.limevpn;

import android.app.Activity;
import android.net.VpnService;

/**
 * Asks Android to prepare its VPN service for this app before a profile is downloaded.
 */
public class VpnPreparer {

    // The returned consent intent is not used here; MainActivity.connectVpn shows the consent screen.
    public static void prepare(Activity activity) {
        VpnService.prepare(activity);
    }
}
