// Stand-in of the platform: function permissions (super users, the orgs a user may see per app and entity).
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PermissionServiceHelper {
    private static final Set<Long> SUPER_USERS = new HashSet<>();
    private static final Map<String, List<Long>> ORGS = new HashMap<>();

    public static void addSuperUser(long userId) {
        SUPER_USERS.add(userId);
    }

    public static boolean isSuperUser(long userId) {
        return SUPER_USERS.contains(userId);
    }

    /** Grants the user these orgs on the entity of the app (replacing an earlier grant). */
    public static void grantOrgs(long userId, String appId, String entityName, List<Long> orgIds) {
        ORGS.put(userId + "|" + appId + "|" + entityName, new ArrayList<>(orgIds));
    }

    /** The orgs granted to the user on the entity of the app; none when nothing was granted. */
    public static List<Long> getPermOrgs(long userId, String appId, String entityName) {
        List<Long> orgs = ORGS.get(userId + "|" + appId + "|" + entityName);
        return orgs == null ? new ArrayList<>() : new ArrayList<>(orgs);
    }

    public static void clear() {
        SUPER_USERS.clear();
        ORGS.clear();
    }
}
