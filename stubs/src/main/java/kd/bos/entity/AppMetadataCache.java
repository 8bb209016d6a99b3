// Stand-in of the platform: the apps by number, as the caller registers them.
package kd.bos.entity;

import java.util.HashMap;
import java.util.Map;

public class AppMetadataCache {
    private static final Map<String, AppInfo> APPS = new HashMap<>();

    public static void register(AppInfo info) {
        APPS.put(info.getNumber(), info);
    }

    /** The app of that number, or null when none is registered. */
    public static AppInfo getAppInfo(String appNumber) {
        return APPS.get(appNumber);
    }

    public static void clear() {
        APPS.clear();
    }
}
