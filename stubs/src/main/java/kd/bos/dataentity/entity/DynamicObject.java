// Stand-in of the platform: a data object, values by property name, of a DynamicObjectType.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final DataEntityState state;

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        this.state = new DataEntityState(type);
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    /** The names that hold a value, in the order they were first set. */
    public Map<String, Object> getValues() {
        return values;
    }

    public Object get(String name) {
        return values.get(name);
    }

    /** Stores the value; a property of the type whose value changes is flagged as changed. */
    public void set(String name, Object value) {
        Object old = values.put(name, value);
        IDataEntityProperty p = type == null ? null : type.getProperty(name);
        if (p != null && !Objects.equals(old, value)) {
            state.setBizChanged(p.getOrdinal(), true);
        }
    }

    public Object getPkValue() {
        return get("id");
    }

    public String getString(String name) {
        Object v = key(get(name));
        return v == null ? null : v.toString();
    }

    public long getLong(String name) {
        Object v = key(get(name));
        if (v == null || "".equals(v)) {
            return 0L;
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        return new BigDecimal(v.toString().trim()).longValue();
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object v = get(name);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v == null) {
            return false;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue() != 0;
        }
        String s = v.toString().trim();
        return "1".equals(s) || "true".equalsIgnoreCase(s);
    }

    /** A basedata value (a data object) reads as its id. */
    private static Object key(Object v) {
        return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
    }

    @Override
    public String toString() {
        return (type == null ? "" : type.getName()) + values;
    }
}
