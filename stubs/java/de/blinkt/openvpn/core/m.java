// Stand-in for the OpenVPN engine's connection runner: runs one connection at a time and stops it on request.
package de.blinkt.openvpn.core;

import android.os.Handler;
import android.os.Looper;

public class m {
    private static Handler handler;
    private static boolean running = false;

    public static void start(String profile) {
        c();
        final boolean hasRemote = hasRemote(profile);
        handler = new Handler(Looper.getMainLooper());
        running = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                v.updateState("CONNECTING", "", e_2.CONNECTING);
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (hasRemote) {
                    v.updateState("CONNECTED", "", e_2.CONNECTED);
                    v.updateByteCount(0, 0);
                } else {
                    running = false;
                    v.updateState("NOPROCESS", "no remote in profile", e_2.NOT_CONNECTED);
                }
            }
        });
    }

    public static void c() {
        if (running) {
            handler.removeCallbacksAndMessages(null);
            running = false;
            v.updateState("NOPROCESS", "", e_2.NOT_CONNECTED);
        }
    }

    private static boolean hasRemote(String profile) {
        if (profile == null) {
            return false;
        }
        for (String line : profile.split("\n")) {
            String[] words = line.trim().split("\\s+");
            if (words.length > 1 && words[0].equals("remote")) {
                return true;
            }
        }
        return false;
    }
}
