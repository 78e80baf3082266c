// Stand-in for Firebase Analytics: records and logs each event with its parameters.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();
    private static final List<String> loggedEvents = new ArrayList<>();

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Map<String, String> values = new LinkedHashMap<>();
        if (params != null) {
            for (String key : params.keySet()) {
                values.put(key, String.valueOf(params.get(key)));
            }
        }
        loggedEvents.add(name);
        Log.i("FirebaseAnalytics", name + " " + values);
    }

    public static List<String> getLoggedEvents() {
        return loggedEvents;
    }
}
