// Stand-in of the platform: the database, one in-memory table of rows per entity, filled by the caller.
package kd.bos.db;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.list.JoinEntity;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;

/**
 * Rows are kept flat: a basedata value is kept as the id of the row it refers to, entries as rows
 * of their own. Every read hands out fresh objects.
 */
public class DataStore {
    private static Map<String, List<DynamicObject>> tables = new LinkedHashMap<>();
    private static long nextId = 100000L;

    public static synchronized long genId() {
        return nextId++;
    }

    /**
     * Stores a copy of the object in its type's table: an object whose id is 0 or empty first gets a
     * new id; a row with the same id is replaced. Returns the object given.
     */
    public static DynamicObject insert(DynamicObject obj) {
        Object pk = obj.getPkValue();
        if (pk == null || "".equals(pk) || pk instanceof Number && ((Number) pk).longValue() == 0L) {
            obj.set("id", genId());
        }
        List<DynamicObject> table = table(obj.getDynamicObjectType().getName());
        int at = indexOf(table, obj.getPkValue());
        if (at < 0) {
            table.add(flat(obj));
        } else {
            table.set(at, flat(obj));
        }
        return obj;
    }

    /** Removes the row of that id; false when there is none. */
    public static boolean delete(String entity, Object pk) {
        List<DynamicObject> table = table(entity);
        int at = indexOf(table, pk);
        if (at >= 0) {
            table.remove(at);
        }
        return at >= 0;
    }

    /** Copies of the stored rows (basedata values as ids). */
    public static List<DynamicObject> rows(String entity) {
        List<DynamicObject> list = new ArrayList<>();
        for (DynamicObject row : table(entity)) {
            list.add(flat(row));
        }
        return list;
    }

    public static void clear() {
        tables = new LinkedHashMap<>();
    }

    /** The current content, for a transaction to go back to. */
    public static Object snapshot() {
        Map<String, List<DynamicObject>> copy = new LinkedHashMap<>();
        for (String entity : tables.keySet()) {
            copy.put(entity, rows(entity));
        }
        return copy;
    }

    @SuppressWarnings("unchecked")
    public static void restore(Object snapshot) {
        tables = (Map<String, List<DynamicObject>>) snapshot;
    }

    /**
     * Fresh objects of the matching rows, only the selected fields (and id), each basedata value as
     * the loaded object of its base entity.
     */
    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        Set<String> heads = null;
        if (fields != null && !fields.trim().isEmpty() && !"*".equals(fields.trim())) {
            heads = new LinkedHashSet<>();
            for (String f : split(fields)) {
                heads.add(f.split("\\.")[0]);
            }
        }
        List<DynamicObject> list = new ArrayList<>();
        for (DynamicObject row : select(entity, filters, null)) {
            list.add(loaded(row, heads, 0));
        }
        return list.toArray(new DynamicObject[0]);
    }

    /**
     * Plain objects of the matching rows in the order given ("a,b desc"): each selected field (a
     * path like org.name too) under its own name, basedata values as ids.
     */
    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters, String orderBy) {
        DynamicObjectCollection list = new DynamicObjectCollection();
        for (DynamicObject row : select(entity, filters, orderBy)) {
            if (fields == null || fields.trim().isEmpty() || "*".equals(fields.trim())) {
                list.add(flat(row));
                continue;
            }
            DynamicObject out = new DynamicObject(row.getDynamicObjectType());
            for (String f : split(fields)) {
                out.set(f, plain(resolve(row, f)));
            }
            out.getDataEntityState().clear();
            list.add(out);
        }
        return list;
    }

    /**
     * The matching rows as a DataSet. Over a QueryEntityType: one row per main-entity row, a field
     * "<joined entity>.<prop>" read from the first joined row whose property equals the main row's fk
     * property, any other field from the main row. A field may be aliased ("f as a"); no fields means
     * the query's select fields (or every property of a plain entity).
     */
    public static DataSet queryDataSet(String entity, String fields, QFilter[] filters, String orderBy) {
        MainEntityType type = MetadataServiceHelper.getDataEntityType(entity);
        final QueryEntityType query = type instanceof QueryEntityType ? (QueryEntityType) type : null;
        List<String> exprs = new ArrayList<>();
        if (fields != null && !fields.trim().isEmpty()) {
            exprs.addAll(split(fields));
        } else if (query != null) {
            exprs.addAll(query.getSelectFields());
        } else if (type != null) {
            for (IDataEntityProperty p : type.getProperties()) {
                exprs.add(p.getName());
            }
        }
        List<Function<String, Object>> rows = new ArrayList<>();
        for (DynamicObject main : table(query == null ? entity : query.getEntityName())) {
            rows.add(query == null ? path -> resolve(main, path) : joined(query, main));
        }
        rows = filterAndSort(rows, filters, orderBy);
        final String[] names = new String[exprs.size()];
        final String[] sources = new String[exprs.size()];
        for (int i = 0; i < exprs.size(); i++) {
            String[] parts = exprs.get(i).split("(?i)\\s+as\\s+");
            sources[i] = parts[0].trim();
            names[i] = parts.length > 1 ? parts[1].trim() : sources[i];
        }
        final List<Row> out = new ArrayList<>();
        for (Function<String, Object> row : rows) {
            final Map<String, Object> values = new HashMap<>();
            for (int i = 0; i < names.length; i++) {
                values.put(names[i], plain(row.apply(sources[i])));
            }
            out.add(values::get);
        }
        return new DataSet() {
            private int next;

            @Override
            public RowMeta getRowMeta() {
                return new RowMeta(names);
            }

            @Override
            public boolean hasNext() {
                return next < out.size();
            }

            @Override
            public Row next() {
                return out.get(next++);
            }

            @Override
            public void close() {
                next = out.size();
            }
        };
    }

    private static Function<String, Object> joined(QueryEntityType query, DynamicObject main) {
        Map<String, DynamicObject> joins = new HashMap<>();
        for (JoinEntity join : query.getJoinEntitys()) {
            QFilter on = new QFilter(join.getProperty(), "=", plain(resolve(main, join.getFKProperty())));
            List<DynamicObject> hits = select(join.getEntityName(), new QFilter[]{on}, null);
            joins.put(join.getEntityName(), hits.isEmpty() ? null : hits.get(0));
        }
        return path -> {
            int dot = path.indexOf('.');
            if (dot > 0 && joins.containsKey(path.substring(0, dot))) {
                DynamicObject row = joins.get(path.substring(0, dot));
                return row == null ? null : resolve(row, path.substring(dot + 1));
            }
            return resolve(main, path);
        };
    }

    /**
     * The value at a path: "org" is the row's value, "org.name" follows a basedata value (an object,
     * or an id of a row of its base entity) to that row's name.
     */
    public static Object resolve(DynamicObject obj, String path) {
        int dot = path.indexOf('.');
        String head = dot < 0 ? path : path.substring(0, dot);
        Object v = obj.get(head);
        if (dot < 0 || v == null) {
            return v;
        }
        String rest = path.substring(dot + 1);
        if (v instanceof DynamicObject) {
            return resolve((DynamicObject) v, rest);
        }
        DynamicObjectType type = obj.getDynamicObjectType();
        IDataEntityProperty p = type == null ? null : type.getProperty(head);
        if (p instanceof BasedataProp) {
            DynamicObject ref = find(((BasedataProp) p).getBaseEntityId(), v);
            return ref == null ? null : resolve(ref, rest);
        }
        return null;
    }

    private static List<DynamicObject> select(String entity, QFilter[] filters, String orderBy) {
        List<Function<String, Object>> rows = new ArrayList<>();
        Map<Function<String, Object>, DynamicObject> byRow = new HashMap<>();
        for (DynamicObject row : table(entity)) {
            Function<String, Object> f = path -> resolve(row, path);
            rows.add(f);
            byRow.put(f, row);
        }
        List<DynamicObject> list = new ArrayList<>();
        for (Function<String, Object> f : filterAndSort(rows, filters, orderBy)) {
            list.add(byRow.get(f));
        }
        return list;
    }

    private static List<Function<String, Object>> filterAndSort(List<Function<String, Object>> rows,
            QFilter[] filters, String orderBy) {
        List<Function<String, Object>> list = new ArrayList<>();
        for (Function<String, Object> row : rows) {
            boolean pass = true;
            for (QFilter f : filters == null ? new QFilter[0] : filters) {
                pass = pass && (f == null || f.test(row));
            }
            if (pass) {
                list.add(row);
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            Comparator<Function<String, Object>> order = null;
            for (String item : split(orderBy)) {
                String[] parts = item.split("\\s+");
                Comparator<Function<String, Object>> c = (a, b) -> compare(a.apply(parts[0]), b.apply(parts[0]));
                c = parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? c.reversed() : c;
                order = order == null ? c : order.thenComparing(c);
            }
            list.sort(order);
        }
        return list;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    private static DynamicObject find(String entity, Object pk) {
        int at = indexOf(table(entity), pk);
        return at < 0 ? null : table(entity).get(at);
    }

    private static int indexOf(List<DynamicObject> table, Object pk) {
        QFilter byId = new QFilter("id", "=", pk);
        for (int i = 0; i < table.size(); i++) {
            if (byId.test(table.get(i)::get)) {
                return i;
            }
        }
        return -1;
    }

    private static List<DynamicObject> table(String entity) {
        return tables.computeIfAbsent(entity, k -> new ArrayList<>());
    }

    private static List<String> split(String fields) {
        List<String> list = new ArrayList<>();
        for (String f : fields.split(",")) {
            if (!f.trim().isEmpty()) {
                list.add(f.trim());
            }
        }
        return list;
    }

    private static Object plain(Object v) {
        return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
    }

    /** A copy with each referenced object replaced by its id, entries copied the same way. */
    private static DynamicObject flat(DynamicObject src) {
        DynamicObject out = new DynamicObject(src.getDynamicObjectType());
        for (Map.Entry<String, Object> e : src.getValues().entrySet()) {
            Object v = e.getValue();
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection();
                for (DynamicObject item : (DynamicObjectCollection) v) {
                    rows.add(flat(item));
                }
                v = rows;
            }
            out.set(e.getKey(), plain(v));
        }
        out.getDataEntityState().clear();
        return out;
    }

    /** A copy of a stored row with its basedata ids loaded as objects (three levels deep at most). */
    private static DynamicObject loaded(DynamicObject row, Set<String> heads, int depth) {
        DynamicObjectType type = row.getDynamicObjectType();
        DynamicObject out = new DynamicObject(type);
        for (Map.Entry<String, Object> e : row.getValues().entrySet()) {
            if (heads != null && !heads.contains(e.getKey()) && !"id".equals(e.getKey())) {
                continue;
            }
            Object v = e.getValue();
            IDataEntityProperty p = type == null ? null : type.getProperty(e.getKey());
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection();
                for (DynamicObject item : (DynamicObjectCollection) v) {
                    rows.add(loaded(item, null, depth));
                }
                v = rows;
            } else if (p instanceof BasedataProp && v != null && depth < 3) {
                String base = ((BasedataProp) p).getBaseEntityId();
                DynamicObject ref = find(base, v);
                if (ref != null) {
                    v = loaded(ref, null, depth + 1);
                } else {
                    MainEntityType baseType = MetadataServiceHelper.getDataEntityType(base);
                    DynamicObject idOnly = new DynamicObject(baseType == null ? new MainEntityType(base) : baseType);
                    idOnly.set("id", v);
                    idOnly.getDataEntityState().clear();
                    v = idOnly;
                }
            }
            out.set(e.getKey(), v);
        }
        out.getDataEntityState().clear();
        return out;
    }
}
