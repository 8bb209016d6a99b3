// Stand-in of the platform: the per-app shared cache, where one part of the program puts values another reads.
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;

public class AppCache {
    private static final Map<String, Map<String, Object>> APPS = new HashMap<>();

    public static void put(String app, String key, Object value) {
        APPS.computeIfAbsent(app, k -> new HashMap<>()).put(key, value);
    }

    public static Object get(String app, String key) {
        Map<String, Object> values = APPS.get(app);
        return values == null ? null : values.get(key);
    }

    public static void remove(String app, String key) {
        Map<String, Object> values = APPS.get(app);
        if (values != null) {
            values.remove(key);
        }
    }

    public static void clear() {
        APPS.clear();
    }
}
