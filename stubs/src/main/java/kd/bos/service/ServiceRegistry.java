// Stand-in of the platform: the micro-service registry, (app, service name) to the service object.
package kd.bos.service;

import java.util.HashMap;
import java.util.Map;

public class ServiceRegistry {
    private static final Map<String, Object> SERVICES = new HashMap<>();

    public static void register(String app, String serviceName, Object service) {
        SERVICES.put(app + "|" + serviceName, service);
    }

    /** The service registered for the app and name, or null. */
    public static Object get(String app, String serviceName) {
        return SERVICES.get(app + "|" + serviceName);
    }

    public static void clear() {
        SERVICES.clear();
    }
}
