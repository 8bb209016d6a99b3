// Stand-in of the hbss app: its common service (IHBSSService), the admin orgs of a user's permission files.
package kd.hr.hbss.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HBSSService {
    private static final Map<Long, List<Long>> PERM_FILE_ORGS = new HashMap<>();

    /** The admin orgs the user's permission files give. */
    public static void grantPermFileOrgs(long userId, Collection<Long> orgIds) {
        PERM_FILE_ORGS.put(userId, new ArrayList<>(orgIds));
    }

    static void clear() {
        PERM_FILE_ORGS.clear();
    }

    public List<Long> getOrgListFromPermFiles(Long userId) {
        List<Long> ids = PERM_FILE_ORGS.get(userId);
        return ids == null ? new ArrayList<>() : new ArrayList<>(ids);
    }
}
