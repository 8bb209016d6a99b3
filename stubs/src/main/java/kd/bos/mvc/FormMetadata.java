// Stand-in of the platform: a form's metadata (plug-ins, entity and fields, typed controls, operations), from JSON or built by a caller.
package kd.bos.mvc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.AdminDivisionProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextProp;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class FormMetadata {
    private final String formId;
    private String caption;
    private String entityId;
    private String viewClass;
    private final List<String> plugins = new ArrayList<>();
    private final Map<String, String> fields = new LinkedHashMap<>();
    private final Map<String, String> controls = new LinkedHashMap<>();
    private final Map<String, Operation> operations = new LinkedHashMap<>();
    private final List<String> filterColumns = new ArrayList<>();

    public FormMetadata(String formId) {
        this.formId = formId;
    }

    /** Reads the JSON form: caption, entity, view, plugins [class names], fields {name: type}, controls {key: type}, operations {key: {type, name, permissionItem, permissionEntity}}, filterColumns [field names]. */
    public static FormMetadata fromJson(String formId, String json) {
        JSONObject obj = JSON.parseObject(json, Feature.OrderedField);
        FormMetadata meta = new FormMetadata(formId).caption(obj.getString("caption"))
                .entity(obj.getString("entity")).view(obj.getString("view"));
        if (obj.containsKey("plugins")) {
            for (Object plugin : obj.getJSONArray("plugins")) {
                meta.plugins.add((String) plugin);
            }
        }
        if (obj.containsKey("fields")) {
            for (Map.Entry<String, Object> e : obj.getJSONObject("fields").entrySet()) {
                meta.field(e.getKey(), (String) e.getValue());
            }
        }
        if (obj.containsKey("controls")) {
            for (Map.Entry<String, Object> e : obj.getJSONObject("controls").entrySet()) {
                meta.control(e.getKey(), (String) e.getValue());
            }
        }
        if (obj.containsKey("filterColumns")) {
            for (Object column : obj.getJSONArray("filterColumns")) {
                meta.filterColumn((String) column);
            }
        }
        if (obj.containsKey("operations")) {
            JSONObject ops = obj.getJSONObject("operations");
            for (String key : ops.keySet()) {
                JSONObject op = ops.getJSONObject(key);
                meta.operation(key, op.getString("type"), op.getString("name"), op.getString("permissionItem"));
                meta.getOperation(key).permissionEntity(op.getString("permissionEntity"));
            }
        }
        return meta;
    }

    public FormMetadata caption(String caption) {
        this.caption = caption;
        return this;
    }

    public FormMetadata entity(String entityId) {
        this.entityId = entityId;
        return this;
    }

    /** The view class (constructor (FormMetadata, FormShowParameter)); default FormView, ListView for a list. */
    public FormMetadata view(String viewClass) {
        this.viewClass = viewClass;
        return this;
    }

    public FormMetadata plugin(Class<?> pluginClass) {
        plugins.add(pluginClass.getName());
        return this;
    }

    /** Field types: text, largetext, multilangtext, boolean, decimal, date, datetime, admindivision, basedata:baseEntityId. */
    public FormMetadata field(String name, String type) {
        fields.put(name, type);
        return this;
    }

    /** Control types: control, label, container, vector, field, map, filtercontainer, treeview, or a Control class name. */
    public FormMetadata control(String key, String type) {
        controls.put(key, type);
        return this;
    }

    /** A common filter column of a list form, by field name. */
    public FormMetadata filterColumn(String fieldName) {
        filterColumns.add(fieldName);
        return this;
    }

    public FormMetadata operation(String key, String type, String name, String permissionItemId) {
        Operation op = new Operation();
        op.type = type == null ? key : type;
        op.name = name == null ? key : name;
        op.permissionItemId = permissionItemId;
        operations.put(key, op);
        return this;
    }

    public String getFormId() {
        return formId;
    }

    public String getCaption() {
        return caption;
    }

    public String getEntityId() {
        return entityId == null ? formId : entityId;
    }

    public String getViewClass() {
        return viewClass;
    }

    public List<String> getPlugins() {
        return plugins;
    }

    public Map<String, String> getFields() {
        return fields;
    }

    public Map<String, String> getControls() {
        return controls;
    }

    public List<String> getFilterColumns() {
        return filterColumns;
    }

    public Operation getOperation(String key) {
        return operations.get(key);
    }

    /** The form's own entity type, from its declared fields. */
    public MainEntityType buildEntityType() {
        MainEntityType type = new MainEntityType(getEntityId());
        for (Map.Entry<String, String> f : fields.entrySet()) {
            type.addProperty(createProperty(f.getKey(), f.getValue()));
        }
        return type;
    }

    /**
     * Only these nine field types become properties here; any other type, such as an integer or
     * combo field the platform does have, throws IllegalArgumentException.
     */
    private static IDataEntityProperty createProperty(String name, String type) {
        if (type.startsWith("basedata:")) {
            return new BasedataProp(name, type.substring("basedata:".length()));
        }
        switch (type) {
            case "text":
                return new TextProp(name);
            case "largetext":
                return new LargeTextProp(name);
            case "multilangtext":
                return new MuliLangTextProp(name);
            case "boolean":
                return new BooleanProp(name);
            case "decimal":
                return new DecimalProp(name);
            case "date":
                return new DateProp(name);
            case "datetime":
                return new DateTimeProp(name);
            case "admindivision":
                return new AdminDivisionProp(name);
            default:
                throw new IllegalArgumentException("Unknown field type " + type + " of " + name);
        }
    }

    /** An operation of the form: its type (what it does), name and permission item. */
    public static class Operation {
        private String type;
        private String name;
        private String permissionItemId;
        private String permissionEntityId;

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getPermissionItemId() {
            return permissionItemId;
        }

        public String getPermissionEntityId() {
            return permissionEntityId;
        }

        public Operation permissionEntity(String permissionEntityId) {
            this.permissionEntityId = permissionEntityId;
            return this;
        }
    }
}
