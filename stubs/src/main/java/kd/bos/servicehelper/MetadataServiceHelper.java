// Stand-in of the platform: the entity registry (main entity types and query entity types by name).
package kd.bos.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.MainEntityType;

public class MetadataServiceHelper {
    private static final Map<String, MainEntityType> TYPES = new HashMap<>();

    public static void register(MainEntityType type) {
        TYPES.put(type.getName(), type);
    }

    /** The registered type of that name, or null. */
    public static MainEntityType getDataEntityType(String entityName) {
        return TYPES.get(entityName);
    }

    public static void clear() {
        TYPES.clear();
    }
}
