/*
 * Sends named events to two sinks: logFirebaseEvent passes the event to Firebase Analytics with an
 * empty Bundle, and logEvent passes it to BaseApplication.trackingClient. logEvent reads the user
 * id and email through PreferenceStore, so they must be saved there for events to carry identity.
 * Both methods catch and print any exception, so a logging failure never reaches the caller.
 */
package com.valtavo.limevpn.tracking;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.valtavo.limevpn.BaseApplication;

import e.c.a.a_2;
import e.c.a.n;

public class Analytics {
    public static String signUpEvent = "Sign Up";
    public static String loginEvent = "Login";
    public static String subscriptionStartedEvent = "Subscription Started";
    public static String connectToVpnEvent = "Connect_to_VPN";
    public static String trialActivatedEvent = "Trial Activated";
    public static String shareEvent = "Share";

    public static String signUpStartedEvent = "Sign Up Started";
    /**
     * Holds the same text as trialActivatedEvent, as the other Alias fields do with their
     * counterparts, so events sent under either name arrive identical.
     */
    public static String trialActivatedAliasEvent = "Trial Activated";
    public static String subscriptionStartedAliasEvent = "Subscription Started";
    public static String installEvent = "Install";
    public static String shareAliasEvent = "Share";

    public static String reportBugEvent = "Report Bug";

    public static String appOpenedEvent = "App Opened";
    public static String sessionStartEvent = "Session Start";


    public static void logFirebaseEvent(String event) {
        try {
            Context context = BaseApplication.appContext;
            Bundle params = new Bundle();
            FirebaseAnalytics.getInstance(context).logEvent(event, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void logEvent(String event) {
        try {
            // The defaults 0 and "" make a missing id or email choose client.b; for example, uid
            // 42 with an empty email still skips the parameters.
            int uid = PreferenceStore.getInt(PreferenceStore.userIdKey, 0);
            String email = PreferenceStore.getString(PreferenceStore.emailKey, "");
            a_2 client = BaseApplication.trackingClient;
            // With no client set, the event is dropped without error.
            if (client == null)
                return;
            // Attach the user's identity only when a logged-in user is known
            if (uid > 0 && email.length() > 0) {
                n params = new n();
                params.put("email", "" + email);
                params.put("uid", "" + uid);
                client.a(event, params);
            } else
                client.b(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
