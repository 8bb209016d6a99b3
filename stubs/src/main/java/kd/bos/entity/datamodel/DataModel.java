// Stand-in of the platform: the data model of a form view: its data entity, values by field, change tracking, entries.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.VarcharProp;

public class DataModel implements IDataModel {
    private final MainEntityType type;
    private DynamicObject dataEntity;
    private boolean dataChanged;

    /** A new, empty data entity of the type (none without a type). */
    public DataModel(MainEntityType type) {
        this.type = type;
        this.dataEntity = type == null ? null : (DynamicObject) type.createInstance();
    }

    /** Host: the loaded record replaces the data entity, unchanged. */
    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
        this.dataChanged = false;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return type;
    }

    /** The header field's value; an unset text field reads "". */
    @Override
    public Object getValue(String key) {
        Object value = dataEntity.get(key);
        IDataEntityProperty property = type.getProperty(key);
        if (value == null && (property instanceof TextProp || property instanceof VarcharProp
                || property instanceof LargeTextProp || property instanceof MuliLangTextProp)) {
            return "";
        }
        return value;
    }

    /** Sets a header field; a new value flags the property as changed and the model as changed. */
    @Override
    public void setValue(String key, Object value) {
        setValue(dataEntity, type.getProperty(key), key, value);
    }

    /** Sets a field of an entry row (the entry holding that field). */
    public void setValue(String key, Object value, int row) {
        for (Map.Entry<String, EntityType> entity : type.getAllEntities().entrySet()) {
            IDataEntityProperty property = entity.getKey().equals(type.getName()) ? null : entity.getValue().getProperty(key);
            if (property != null) {
                setValue(getEntryEntity(entity.getKey()).get(row), property, key, value);
                return;
            }
        }
        throw new IllegalArgumentException("No entry field " + key);
    }

    private void setValue(DynamicObject target, IDataEntityProperty property, String key, Object value) {
        Object old = target.get(key);
        target.set(key, value);
        if (!Objects.equals(old, value)) {
            target.getDataEntityState().setBizChanged(property.getOrdinal(), true);
            dataChanged = true;
        }
    }

    /** Adds an empty row to the entry and gives its index. */
    public int createNewEntryRow(String entryKey) {
        DynamicObjectType entryType = type.getAllEntities().get(entryKey);
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        rows.add((DynamicObject) entryType.createInstance());
        dataChanged = true;
        return rows.size() - 1;
    }

    /** Removes a row of the entry; the data entity notes that rows were removed. */
    public void deleteEntryRow(String entryKey, int row) {
        getEntryEntity(entryKey).remove(row);
        dataEntity.getDataEntityState().setRemovedItems(true);
        dataChanged = true;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return (DynamicObjectCollection) dataEntity.get(entryKey);
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }

    @Override
    public void setDataChanged(boolean changed) {
        this.dataChanged = changed;
    }

    /** The names of the fields still flagged as changed, on the header and the entry rows. */
    @Override
    public String getChangeDesc() {
        List<String> names = new ArrayList<>();
        addChanged(dataEntity, names);
        for (Map.Entry<String, EntityType> entity : type.getAllEntities().entrySet()) {
            if (!entity.getKey().equals(type.getName())) {
                for (DynamicObject row : getEntryEntity(entity.getKey())) {
                    addChanged(row, names);
                }
            }
        }
        return String.join(", ", names);
    }

    private static void addChanged(DynamicObject obj, List<String> names) {
        for (IDataEntityProperty property : obj.getDataEntityState().getBizChangedProperties()) {
            names.add(property.getDisplayName() == null ? property.getName() : property.getDisplayName().toString());
        }
    }
}
