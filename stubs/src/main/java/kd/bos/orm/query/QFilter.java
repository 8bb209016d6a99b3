// Stand-in of the platform: a query condition (property, compare operator, value) joined with others by and/or.
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Holds one condition (property, compare operator, value) plus an ordered list of conditions
 * joined by and/or, and tests it in memory against a row whose values are looked up by property
 * name. Values compare by their text form: a data object by its id, a number without trailing
 * zeros, a boolean as 1 or 0. Ordering operators compare two dates as dates, otherwise as decimal
 * numbers, and fall back to plain text when either side is not a number. Joined conditions fold
 * left to right with no precedence, so "a or b and c" evaluates as ((a or b) and c). The static
 * parser reads "and"-joined text conditions, filling each "?" from the parameters in order. The
 * JSON form carries the property, cp, value and joined filters, and parsing it back rebuilds the
 * same chain.
 */
public class QFilter implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final Pattern CONDITION = Pattern.compile(
            "^\\s*([\\w.]+)\\s*(!=|<>|>=|<=|=|>|<|(?i:not\\s+in|in|not\\s+like|like))\\s*(.*?)\\s*$");
    private static final Pattern AND = Pattern.compile("\\s+(?i:and)\\s+");

    private final String property;
    private final String cp;
    private final Object value;
    /** The conditions joined after this one, in order: {"and"|"or", QFilter}. */
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }

    /** Joins the other condition to this one (a null one is ignored) and returns this filter. */
    public QFilter and(QFilter other) {
        if (other != null) {
            nests.add(new Object[]{"and", other});
        }
        return this;
    }

    public QFilter or(QFilter other) {
        if (other != null) {
            nests.add(new Object[]{"or", other});
        }
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /**
     * Whether a row passes: its values by property name (a path like org.name included) come from
     * the function. Joined conditions apply left to right.
     */
    public boolean test(Function<String, Object> row) {
        boolean result = testOwn(row.apply(property));
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(row);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    private boolean testOwn(Object actual) {
        String op = cp.trim().toLowerCase(Locale.ROOT).replaceAll("\\s+", " ");
        switch (op) {
            case "=":
                return same(actual, value);
            case "!=":
            case "<>":
                return !same(actual, value);
            case "in":
                return in(actual);
            case "not in":
                return !in(actual);
            case "like":
                return like(actual);
            case "not like":
                return !like(actual);
            case ">":
                return compare(actual, value) > 0;
            case ">=":
                return compare(actual, value) >= 0;
            case "<":
                return compare(actual, value) < 0;
            case "<=":
                return compare(actual, value) <= 0;
            default:
                throw new IllegalArgumentException("unsupported compare operator: " + cp);
        }
    }

    private boolean in(Object actual) {
        for (Object v : values(value)) {
            if (same(actual, v)) {
                return true;
            }
        }
        return false;
    }

    private boolean like(Object actual) {
        String a = text(actual);
        String pattern = text(value);
        if (a == null || pattern == null) {
            return false;
        }
        StringBuilder regex = new StringBuilder();
        String[] parts = pattern.split("%", -1);
        for (int i = 0; i < parts.length; i++) {
            regex.append(i > 0 ? ".*" : "").append(Pattern.quote(parts[i]));
        }
        return a.matches(regex.toString());
    }

    private static Collection<?> values(Object v) {
        if (v instanceof Collection) {
            return (Collection<?>) v;
        }
        if (v instanceof Object[]) {
            return Arrays.asList((Object[]) v);
        }
        if (v instanceof long[]) {
            List<Object> list = new ArrayList<>();
            for (long l : (long[]) v) {
                list.add(l);
            }
            return list;
        }
        return v == null ? new ArrayList<>() : Arrays.asList(v);
    }

    private static boolean same(Object a, Object b) {
        String x = text(a);
        String y = text(b);
        return x == null ? y == null : x.equals(y);
    }

    private static int compare(Object a, Object b) {
        Object x = a instanceof DynamicObject ? ((DynamicObject) a).getPkValue() : a;
        if (x == null || b == null) {
            return x == null ? (b == null ? 0 : -1) : 1;
        }
        if (x instanceof Date && b instanceof Date) {
            return ((Date) x).compareTo((Date) b);
        }
        try {
            return new BigDecimal(text(x)).compareTo(new BigDecimal(text(b)));
        } catch (NumberFormatException e) {
            return text(x).compareTo(text(b));
        }
    }

    /**
     * The text values compare by: a data object by its id, a number without trailing zeros, a
     * boolean as 1 or 0, anything else by its own text.
     */
    private static String text(Object v) {
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v == null) {
            return null;
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? "1" : "0";
        }
        if (v instanceof Number) {
            try {
                return new BigDecimal(v.toString()).stripTrailingZeros().toPlainString();
            } catch (NumberFormatException e) {
                return v.toString();
            }
        }
        return v.toString();
    }

    /**
     * Parses "field op value" conditions joined by "and". A value is a quoted text, a number, a
     * list in parentheses, or "?" taking the next parameter.
     */
    public static QFilter of(String expression, Object... params) {
        QFilter result = null;
        int next = 0;
        for (String condition : AND.split(expression.trim())) {
            Matcher m = CONDITION.matcher(condition);
            if (!m.matches()) {
                throw new IllegalArgumentException("can't read condition: " + condition);
            }
            String raw = m.group(3);
            Object v;
            if ("?".equals(raw)) {
                v = params[next++];
            } else if (raw.startsWith("(") && raw.endsWith(")")) {
                List<Object> list = new ArrayList<>();
                for (String item : raw.substring(1, raw.length() - 1).split(",")) {
                    list.add("?".equals(item.trim()) ? params[next++] : literal(item.trim()));
                }
                v = list;
            } else {
                v = literal(raw);
            }
            QFilter f = new QFilter(m.group(1), m.group(2), v);
            result = result == null ? f : result.and(f);
        }
        return result;
    }

    private static Object literal(String raw) {
        if (raw.length() >= 2 && raw.startsWith("'") && raw.endsWith("'")) {
            return raw.substring(1, raw.length() - 1).replace("''", "'");
        }
        try {
            return raw.contains(".") ? (Object) new BigDecimal(raw) : (Object) Long.valueOf(raw);
        } catch (NumberFormatException e) {
            return raw;
        }
    }

    /** This filter as JSON: property, cp, value and the joined filters. */
    public String toSerializedString() {
        return toJson().toJSONString();
    }

    private JSONObject toJson() {
        JSONObject json = new JSONObject();
        json.put("property", property);
        json.put("cp", cp);
        Object v = value instanceof Collection || value instanceof Object[] ? new ArrayList<>(values(value)) : value;
        json.put("value", v instanceof Character ? v.toString() : v);
        JSONArray array = new JSONArray();
        for (Object[] nest : nests) {
            JSONObject n = new JSONObject();
            n.put("op", nest[0]);
            n.put("filter", ((QFilter) nest[1]).toJson());
            array.add(n);
        }
        json.put("nests", array);
        return json;
    }

    public static QFilter fromSerializedString(String serialized) {
        return serialized == null ? null : fromJson(JSON.parseObject(serialized));
    }

    private static QFilter fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        Object v = json.get("value");
        if (v instanceof JSONArray) {
            v = new ArrayList<Object>((JSONArray) v);
        }
        QFilter f = new QFilter(json.getString("property"), json.getString("cp"), v);
        JSONArray array = json.getJSONArray("nests");
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                JSONObject n = array.getJSONObject(i);
                f.nests.add(new Object[]{n.getString("op"), fromJson(n.getJSONObject("filter"))});
            }
        }
        return f;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(property + " " + cp + " " + value);
        for (Object[] nest : nests) {
            sb.append(' ').append(nest[0]).append(" (").append(nest[1]).append(')');
        }
        return sb.toString();
    }
}
