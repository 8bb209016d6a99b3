/*
 * Builds the in-memory store and app context every list test starts from, and opens list forms on
 * it. reset registers the entity types before inserting rows, because row looks its type up in the
 * metadata registry. open registers a form with the runtime, then opens it through a
 * ListShowParameter in app hr with the bill as its bill form. ids, combos and the small builders
 * turn what a view shows into plain lists for assertions.
 */
package kd.hr.hbp.formplugin.web.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DataStore;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.TextProp;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.field.ComboItem;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.FormMetadata;
import kd.bos.mvc.FormRuntime;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.formplugin.web.FormTests;

/**
 * The store the list tests share: bill hbp_job (jobs 1-4), business orgs bos_org (21, 22), the admin org tree
 * haos_adminorg (1010 > 11 > 13, 1010 > 12); user 5 in app hr (id "appid").
 */
final class ListFixture {
    /**
     * Bill entity that the two-argument open defaults to and that every job row is stored in.
     */
    static final String BILL = "hbp_job";

    private ListFixture() {
    }

    static void reset() {
        FormTests.reset();
        AppMetadataCache.clear();
        // User 5 is the user the tests grant permissions to.
        RequestContext.get().setUserId("5");
        AppMetadataCache.register(new AppInfo("appid", "hr"));
        type("bos_org", new TextProp("name"), new TextProp("number"));
        // haos_adminorg's parent is a basedata property of its own type, which is how the org tree
        // nests. The rows below join ancestor numbers in longnumber with "!", as in G!1!3 for
        // Team.
        type("haos_adminorg", new TextProp("name"), new TextProp("number"), new TextProp("longnumber"),
                new BasedataProp("parent", "haos_adminorg"), new BooleanProp("isleaf"), new TextProp("sortcode"));
        type(BILL, new TextProp("name"), new TextProp("status"), new TextProp("enable"),
                new BasedataProp("org", "bos_org"), new BasedataProp("adminorg", "haos_adminorg"));
        // row reads the type from the registry, so every entity is registered above before its
        // first row.
        row("bos_org", 21, "name", "BU A", "number", "A");
        row("bos_org", 22, "name", "BU B", "number", "B");
        row("haos_adminorg", 1010, "name", "Group", "longnumber", "G", "isleaf", false, "sortcode", "0");
        row("haos_adminorg", 11, "name", "Dept 1", "longnumber", "G!1", "parent", 1010L, "isleaf", false, "sortcode", "1");
        row("haos_adminorg", 12, "name", "Dept 2", "longnumber", "G!2", "parent", 1010L, "isleaf", true, "sortcode", "2");
        row("haos_adminorg", 13, "name", "Team", "longnumber", "G!1!3", "parent", 11L, "isleaf", true, "sortcode", "3");
        // Each job gives id, status, enable, business org and admin org. Job 2 is the only one
        // with enable "0", job 3 the only LD status, and job 4 sits under Team (13), below Dept 1.
        job(1, "C", "1", 21, 11);
        job(2, "C", "0", 22, 12);
        job(3, "LD", "1", 21, 11);
        job(4, "A", "1", 21, 13);
    }

    static void type(String name, kd.bos.dataentity.metadata.IDataEntityProperty... props) {
        MainEntityType type = new MainEntityType(name);
        for (kd.bos.dataentity.metadata.IDataEntityProperty p : props) {
            type.addProperty(p);
        }
        MetadataServiceHelper.register(type);
    }

    /**
     * values alternate field name and value. An odd count throws ArrayIndexOutOfBoundsException on
     * the last key. id is set first, so a pair naming id would overwrite it.
     */
    static void row(String entity, long id, Object... values) {
        DynamicObject obj = new DynamicObject(MetadataServiceHelper.getDataEntityType(entity));
        obj.set("id", id);
        for (int i = 0; i < values.length; i += 2) {
            obj.set((String) values[i], values[i + 1]);
        }
        DataStore.insert(obj);
    }

    /**
     * Each job is named J plus its id, so job 4 is J4.
     */
    static void job(long id, String status, String enable, long org, long adminorg) {
        row(BILL, id, "name", "J" + id, "status", status, "enable", enable, "org", org, "adminorg", adminorg);
    }

    /** Registers the list form and opens it on bill hbp_job. */
    static <T extends ListView> T open(FormMetadata form, boolean lookUp) {
        return open(form, BILL, lookUp);
    }

    /**
     * The form is registered first, then opened by its form id with the given bill and the lookUp
     * flag.
     */
    static <T extends ListView> T open(FormMetadata form, String bill, boolean lookUp) {
        FormRuntime.register(form);
        ListShowParameter p = new ListShowParameter();
        p.setFormId(form.getFormId());
        p.setBillFormId(bill);
        p.setAppId("hr");
        p.setLookUp(lookUp);
        return FormRuntime.open(p);
    }

    /**
     * Plug-ins are added in the order given, which matters when several add or remove the same
     * filters.
     */
    static <T extends ListView> T open(Class<?>... plugins) {
        FormMetadata form = new FormMetadata("list");
        for (Class<?> plugin : plugins) {
            form.plugin(plugin);
        }
        return open(form, false);
    }

    /** The ids of the rows the list shows, in store order. */
    static List<Long> ids(ListView list) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject row : list.getRows()) {
            ids.add(row.getLong("id"));
        }
        return ids;
    }

    static List<Long> longs(long... values) {
        List<Long> list = new ArrayList<>();
        for (long v : values) {
            list.add(v);
        }
        return list;
    }

    /** "caption=value" of the combo items the list's filter column of that field offers; null when it offers none. */
    static List<String> combos(ListView list, String field) {
        for (FilterColumn column : list.getCommonFilterColumns()) {
            // Only the first column with that field name counts. A field with no column fails with
            // an AssertionError, so null here means the column exists but carries no combo items.
            if (column.getFieldName().equals(field)) {
                // Assumes every common filter column is a CommonFilterColumn.
                List<ComboItem> items = ((CommonFilterColumn) column).getComboItems();
                if (items == null) {
                    return null;
                }
                List<String> texts = new ArrayList<>();
                for (ComboItem item : items) {
                    texts.add(item.getCaption() + "=" + item.getValue());
                }
                return texts;
            }
        }
        throw new AssertionError("no column " + field);
    }

    /**
     * Same alternating layout as row. A later duplicate key replaces the earlier one, and no
     * arguments give an empty map.
     */
    static Map<String, Object> config(Object... kv) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    /**
     * Returns a fixed-size list backed by the array.
     */
    static List<String> strings(String... s) {
        return Arrays.asList(s);
    }
}
