// Stand-in for the event-tracking client's event properties.
package e.c.a;

import java.util.LinkedHashMap;
import java.util.Map;

public class n {
    final Map<String, String> values = new LinkedHashMap<>();

    public void put(String key, String value) {
        values.put(key, value);
    }
}
