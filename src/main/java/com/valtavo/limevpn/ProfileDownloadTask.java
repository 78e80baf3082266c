/*
 * Fetches one OpenVPN profile from a URL on a background thread and reports the result through
 * ProfileCallback on the main thread. doInBackground returns the profile text, or null on any
 * exception. onPostExecute then sends null to onError as "download failed" and blank text as
 * "empty profile". Any other text goes to onSuccess with the VPN user name and password read from
 * PreferenceStore at that moment. The callback, URL and profile name are fixed when the task is
 * constructed.
 */
package com.valtavo.limevpn;

import android.app.Activity;
import android.os.AsyncTask;

import com.valtavo.limevpn.tracking.PreferenceStore;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one OpenVPN profile in the background and hands it, with the stored VPN credentials,
 * to the callback on the main thread. A cancelled task calls neither callback method.
 */
public class ProfileDownloadTask extends AsyncTask<Void, Void, String> {

    public enum ServerLocation {
        USA, GERMANY, JAPAN, MUMBAI, LONDON, PARIS, SINGAPORE, CANADA
    }

    public interface ProfileCallback {
        void onSuccess(String profileName, String ovpnConfig, String username, String password);

        void onError(String message);
    }

    private ProfileCallback callback;
    private String ovpnUrl;
    private String profileName;

    public ProfileDownloadTask(Activity activity, ServerLocation serverLocation, ProfileCallback callback, String ovpnUrl, String profileName) {
        this.callback = callback;
        this.ovpnUrl = ovpnUrl;
        this.profileName = profileName;
    }

    @Override
    protected String doInBackground(Void... voids) {
        HttpURLConnection con = null;
        try {
            // A malformed URL throws here and ends in the catch, so it reaches the callback as
            // "download failed".
            con = (HttpURLConnection) new URL(ovpnUrl).openConnection();
            // Connecting and reading each time out after 60 seconds, so a stalled server ends in
            // onError instead of leaving the task running.
            con.setConnectTimeout(60000);
            con.setReadTimeout(60000);

            // Line breaks are kept: the profile is read line by line by the VPN engine.
            BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
            StringBuilder profile = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Every line gets a trailing newline, the last one included: a body of "a\r\nb"
                // becomes "a\nb\n".
                profile.append(line).append('\n');
            }
            reader.close();
            return profile.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs after success and after failure, so the connection is disconnected even when
            // reading throws.
            if (con != null) {
                con.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String ovpnConfig) {
        // Null stands for any exception in doInBackground, including an HTTP error status, because
        // getInputStream throws for those.
        if (ovpnConfig == null) {
            callback.onError("download failed");
        } else if (ovpnConfig.trim().length() == 0) {
            callback.onError("empty profile");
        } else {
            // Unset credentials arrive as empty strings, not null.
            callback.onSuccess(profileName, ovpnConfig,
                    PreferenceStore.getString(PreferenceStore.vpnUnameKey, ""),
                    PreferenceStore.getString(PreferenceStore.vpnPassKey, ""));
        }
    }
}
