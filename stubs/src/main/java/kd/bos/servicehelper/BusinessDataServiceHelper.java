// Stand-in of the platform: loads business objects from the store.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DataStore;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    /** Fresh objects of the rows that pass the filters, basedata values loaded as objects. */
    public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters) {
        return DataStore.load(entityName, selectFields, filters);
    }
}
