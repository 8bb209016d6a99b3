// Stand-in of the hbss app: its permission service (IHBSSPermService), answering from the grants and configs the caller sets.
package kd.hr.hbss.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DataStore;
import kd.bos.service.ServiceRegistry;

public class HBSSPermService {
    private static final Map<String, Set<Long>> ADMIN_ORGS = new HashMap<>();
    private static final Map<String, Set<Long>> EMPGRPS = new HashMap<>();
    private static final Map<String, Map<String, Object>> CONFIGS = new HashMap<>();

    /** Registers this service and HBSSService under app "hbss". */
    public static void install() {
        ServiceRegistry.register("hbss", "IHBSSPermService", new HBSSPermService());
        ServiceRegistry.register("hbss", "IHBSSService", new HBSSService());
    }

    /** Forgets every grant and config (also HBSSService's). */
    public static void clear() {
        ADMIN_ORGS.clear();
        EMPGRPS.clear();
        CONFIGS.clear();
        HBSSService.clear();
    }

    /** The admin orgs the user may reach on the entity of the app through the permission item. */
    public static void grantAdminOrgs(long userId, String appId, String entity, String permItem, Collection<Long> orgIds) {
        ADMIN_ORGS.put(key(userId, appId, entity, permItem), new LinkedHashSet<>(orgIds));
    }

    /** The employee groups the user may reach on the entity of the app through the permission item. */
    public static void grantEmpgrps(long userId, String appId, String entity, String permItem, Collection<Long> groupIds) {
        EMPGRPS.put(key(userId, appId, entity, permItem), new LinkedHashSet<>(groupIds));
    }

    /**
     * The permission config of a form: keys adminorgfilterfield, empgrpfilterfield, filterscope,
     * queryentitynumber (texts), isadminorgfilterenabled, isauthconfig (booleans); formId
     * PERM_SCHEME_SELECT holds the permission scheme under queryentitynumber.
     */
    public static void setPermConfig(String formId, Map<String, Object> config) {
        CONFIGS.put(formId, new HashMap<>(config));
    }

    /** The form's config; keys it doesn't set are there too: texts null, booleans false. */
    public Map<String, Object> queryPermConfig(String formId) {
        Map<String, Object> config = new HashMap<>();
        config.put("adminorgfilterfield", null);
        config.put("empgrpfilterfield", null);
        config.put("filterscope", null);
        config.put("queryentitynumber", null);
        config.put("isadminorgfilterenabled", Boolean.FALSE);
        config.put("isauthconfig", Boolean.FALSE);
        Map<String, Object> set = CONFIGS.get(formId);
        if (set != null) {
            config.putAll(set);
        }
        return config;
    }

    /** The granted admin orgs; the enabled flag does not change them. */
    public Set<Long> getAdminOrgSetByPermItem(Long userId, String appId, String entity, String permItem,
            Boolean isAdminOrgEnabled) {
        return granted(ADMIN_ORGS, key(userId, appId, entity, permItem));
    }

    /** The same with the F7 flag, which does not change them either. */
    public Set<Long> getAdminOrgSetByPermItem(Long userId, String appId, String entity, String permItem,
            Boolean isAdminOrgEnabled, Boolean isF7) {
        return getAdminOrgSetByPermItem(userId, appId, entity, permItem, isAdminOrgEnabled);
    }

    public Set<Long> getEmpgrpSetByPermItem(Long userId, String appId, String entity, String permItem) {
        return granted(EMPGRPS, key(userId, appId, entity, permItem));
    }

    /** The ids of every admin org in the store (entity haos_adminorg). */
    public List<Long> getAllAdminOrgs(Boolean isAdminOrgEnabled) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject org : DataStore.rows("haos_adminorg")) {
            ids.add(org.getLong("id"));
        }
        return ids;
    }

    private static Set<Long> granted(Map<String, Set<Long>> grants, String key) {
        Set<Long> ids = grants.get(key);
        return ids == null ? new LinkedHashSet<>() : new LinkedHashSet<>(ids);
    }

    private static String key(Object userId, String appId, String entity, String permItem) {
        return userId + "|" + appId + "|" + entity + "|" + permItem;
    }
}
