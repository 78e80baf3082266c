// Stand-in for the event-tracking client held by BaseApplication: records and logs each event with its parameters.
package e.c.a;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class a_2 {
    private static final List<String> loggedEvents = new ArrayList<>();

    public void a(String event, n params) {
        record(event, new LinkedHashMap<>(params.values));
    }

    public void b(String event) {
        record(event, new LinkedHashMap<String, String>());
    }

    private void record(String event, Map<String, String> params) {
        loggedEvents.add(event);
        Log.i("EventTracking", event + " " + params);
    }

    public static List<String> getLoggedEvents() {
        return loggedEvents;
    }
}
