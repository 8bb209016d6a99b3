// Stand-in of the platform: the type of a data object, its name and its ordered properties.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;

public class DynamicObjectType {
    private final String name;
    private final List<IDataEntityProperty> properties = new ArrayList<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<IDataEntityProperty> getProperties() {
        return properties;
    }

    /**
     * Adds the property at the end; its ordinal is its position. A property of the same name is replaced.
     */
    public void addProperty(IDataEntityProperty property) {
        IDataEntityProperty old = getProperty(property.getName());
        int ordinal = old == null ? properties.size() : old.getOrdinal();
        if (property instanceof FieldProp) {
            ((FieldProp) property).setOrdinal(ordinal);
        }
        if (old == null) {
            properties.add(property);
        } else {
            properties.set(ordinal, property);
        }
    }

    public IDataEntityProperty getProperty(String name) {
        for (IDataEntityProperty p : properties) {
            if (p.getName().equals(name)) {
                return p;
            }
        }
        return null;
    }

    /**
     * An empty data object of this type; entries are empty collections.
     */
    public Object createInstance() {
        DynamicObject obj = new DynamicObject(this);
        for (IDataEntityProperty p : properties) {
            if (p instanceof EntryProp) {
                obj.set(p.getName(), new DynamicObjectCollection());
            }
        }
        obj.getDataEntityState().clear();
        return obj;
    }
}
