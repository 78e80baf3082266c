/*
 * Wraps the app's default SharedPreferences in static typed getters and setters keyed by the
 * constants declared here. Every accessor looks up the preferences from BaseApplication.appContext
 * on each call, so that context must be set before any of them runs. Each setter opens a new
 * editor, stores one value and hands the editor to applyOrCommit. applyOrCommit uses the apply
 * method found by reflection once at class load, and falls back to a synchronous commit when that
 * lookup or the call fails.
 */
package com.valtavo.limevpn.tracking;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.valtavo.limevpn.BaseApplication;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PreferenceStore {

    /**
     * Resolved once during class initialization; null when Editor has no public apply method,
     * which sends every write down the commit path.
     */
    private static final Method applyMethod = findApplyMethod();
    public static String welcomeScreenShownKey = "PREF_KEY_IS_WELCOME_SCREEN_SHOW";
    public static String loggedInKey = "PREF_KEY_IS_LOGGED_IN";
    public static String rememberKey = "PREF_KEY_IS_REMEMBER";
    public static String userIdKey = "PREF_KEY_USER_ID";
    public static String firstNameKey = "PREF_KEY_FIRSTNAME";
    public static String lastNameKey = "PREF_KEY_LASTNAME";
    public static String emailKey = "PREF_KEY_EMAIL";
    public static String autoReconnectKey = "PREF_KEY_IS_AUTO_RECONNECT";
    public static String helpImproveKey = "PREF_KEY_IS_HELP_IMPROVE";
    public static String serviceIdKey = "PREF_KEY_SERVICE_ID";
    public static String planNameKey = "PREF_KEY_PLAN_NAME";
    public static String regDateKey = "PREF_KEY_REG_DATE";
    public static String nextDueDateKey = "PREF_KEY_NEXT_DUE_DATE_DATE";
    public static String vpnUnameKey = "PREF_KEY_VPN_UNAME";
    public static String vpnPassKey = "PREF_KEY_VPN_PASS";
    public static String vpnAccStatusKey = "PREF_KEY_VPN_ACC_STATUS";
    public static String proOvpnPathKey = "PREF_KEY_PRO_OVPN_PATH";
    public static String vpnConnCountryKey = "PREF_KEY_VPN_CONN_COUNTRY";
    public static String vpnConnCountryCodeKey = "PREF_KEY_VPN_CONN_COUNTRY_CODE";
    public static String vpnConnCityKey = "PREF_KEY_VPN_CONN_CITY";
    public static String vpnConnOvpnKey = "PREF_KEY_VPN_CONN_OVPN";
    public static String vpnConnIsConnectKey = "PREF_KEY_VPN_CONN_IS_CONNECT";
    /**
     * These alias keys hold the same strings as the connection keys above, so a value written
     * through either name reads back through both.
     */
    public static String vpnConnCountryAliasKey = "PREF_KEY_VPN_CONN_COUNTRY";
    public static String vpnConnCountryCodeAliasKey = "PREF_KEY_VPN_CONN_COUNTRY_CODE";
    public static String vpnConnCityAliasKey = "PREF_KEY_VPN_CONN_CITY";
    public static String vpnConnOvpnAliasKey = "PREF_KEY_VPN_CONN_OVPN";
    public static String vpnConnIsConnectAliasKey = "PREF_KEY_VPN_CONN_IS_CONNECT";
    public static String connectedTimeKey = "PREF_KEY_CONNECTED_TIME";


    /**
     * Returns def when the key is absent; a value of another type stored under the same key makes
     * SharedPreferences throw ClassCastException.
     */
    public static String getString(String key, String def) {
        return PreferenceManager.getDefaultSharedPreferences(BaseApplication.appContext).getString(key, def);
    }

    public static void putString(String key, String val) {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(BaseApplication.appContext).edit();
        e.putString(key, val);
        applyOrCommit(e);
    }


    public static int getInt(String key, int def) {
        return PreferenceManager.getDefaultSharedPreferences(BaseApplication.appContext).getInt(key, def);
    }

    public static void putInt(String key, int val) {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(BaseApplication.appContext).edit();
        e.putInt(key, val);
        applyOrCommit(e);
    }


    public static boolean getBoolean(String key, boolean def) {
        return PreferenceManager.getDefaultSharedPreferences(BaseApplication.appContext).getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean val) {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(BaseApplication.appContext).edit();
        e.putBoolean(key, val);
        applyOrCommit(e);
    }


    public static long getLong(String key, long def) {
        return PreferenceManager.getDefaultSharedPreferences(BaseApplication.appContext).getLong(key, def);
    }

    /**
     * Looks up a public no-argument apply; a missing method is swallowed and reported as null
     * rather than failing class initialization.
     */
    private static Method findApplyMethod() {
        try {
            return SharedPreferences.Editor.class.getMethod("apply");
        } catch (NoSuchMethodException ignored) {
        }
        return null;
    }

    public static void putLong(String key, long val) {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(BaseApplication.appContext).edit();
        e.putLong(key, val);
        applyOrCommit(e);
    }


    // Uses apply() when it is available, otherwise falls back to commit()
    public static void applyOrCommit(SharedPreferences.Editor e) {
        if (applyMethod != null) {
            try {
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so a read right after this call already sees the new value.
                applyMethod.invoke(e);
                return;
            } catch (InvocationTargetException ignored) {
            } catch (IllegalAccessException ignored) {
            }
        }
        // Reached when apply is missing or its reflective call threw; commit writes synchronously
        // and its boolean result is ignored.
        e.commit();
    }
}
