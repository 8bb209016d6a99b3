// Stand-in of the platform: an entity type (a main entity or an entry) with its primary key id.
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.LongProp;

public class EntityType extends DynamicObjectType {

    public EntityType(String name) {
        super(name);
        addProperty(new LongProp("id"));
    }

    public IDataEntityProperty getPrimaryKey() {
        return getProperty("id");
    }
}
