// Stand-in for the OpenVPN engine's status hub: passes states and byte counts to the registered listeners.
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class v {
    private static final List<e_2> stateListeners = new ArrayList<>();
    private static final List<b_2> byteCountListeners = new ArrayList<>();
    private static long lastIn = 0;
    private static long lastOut = 0;
    private static String lastState;
    private static String lastMessage;
    private static de.blinkt.openvpn.core.e_2 lastLevel;

    public interface b_2 {
        void a(long diffIn, long diffOut, long byteIn, long byteOut);
    }

    public interface e_2 {
        void a(String state, String logmessage, int localizedResId, de.blinkt.openvpn.core.e_2 level, Intent intent);

        void e(String uuid);
    }

    public static void a(e_2 listener) {
        stateListeners.add(listener);
        // a listener that registers later is told the state the engine is in
        if (lastState != null) {
            listener.a(lastState, lastMessage, 0, lastLevel, null);
        }
    }

    public static void b(e_2 listener) {
        stateListeners.remove(listener);
    }

    public static void a(b_2 listener) {
        byteCountListeners.add(listener);
    }

    public static void b(b_2 listener) {
        byteCountListeners.remove(listener);
    }

    public static void a(Exception e) {
        Log.e("OpenVPN", "engine error", e);
    }

    public static void updateState(String state, String message, de.blinkt.openvpn.core.e_2 level) {
        Log.i("OpenVPN", state + " " + message);
        lastState = state;
        lastMessage = message;
        lastLevel = level;
        for (e_2 listener : new ArrayList<>(stateListeners)) {
            listener.a(state, message, 0, level, null);
        }
    }

    public static void updateByteCount(long in, long out) {
        // a counter below the last one belongs to a new connection
        long diffIn = in >= lastIn ? in - lastIn : in;
        long diffOut = out >= lastOut ? out - lastOut : out;
        lastIn = in;
        lastOut = out;
        for (b_2 listener : new ArrayList<>(byteCountListeners)) {
            listener.a(diffIn, diffOut, in, out);
        }
    }
}
