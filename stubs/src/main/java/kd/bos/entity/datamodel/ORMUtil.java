// Stand-in of the platform: ORM helpers; finds an administrative division (entity bd_admindivision) by name.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DataStore;
import kd.bos.orm.query.QFilter;

public class ORMUtil {

    /** The id of the stored division of that name, or null. */
    public static Object getAdminDivisionByName(String name) {
        DynamicObject[] rows = DataStore.load("bd_admindivision", "id", new QFilter("name", "=", name).toArray());
        return rows.length == 0 ? null : rows[0].getPkValue();
    }
}
