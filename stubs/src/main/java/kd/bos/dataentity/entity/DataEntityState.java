// Stand-in of the platform: what the business changed on a data object (flags by property ordinal, removed entry rows).
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DataEntityState {
    private final DynamicObjectType type;
    private final BitSet changed = new BitSet();
    private boolean removedItems;

    public DataEntityState(DynamicObjectType type) {
        this.type = type;
    }

    public List<IDataEntityProperty> getBizChangedProperties() {
        List<IDataEntityProperty> list = new ArrayList<>();
        if (type != null) {
            for (IDataEntityProperty p : type.getProperties()) {
                if (changed.get(p.getOrdinal())) {
                    list.add(p);
                }
            }
        }
        return list;
    }

    public void setBizChanged(int ordinal, boolean isChanged) {
        if (ordinal >= 0) {
            changed.set(ordinal, isChanged);
        }
    }

    public boolean getRemovedItems() {
        return removedItems;
    }

    public void setRemovedItems(boolean removedItems) {
        this.removedItems = removedItems;
    }

    /** Forgets every change, as after loading or saving. */
    public void clear() {
        changed.clear();
        removedItems = false;
    }
}
