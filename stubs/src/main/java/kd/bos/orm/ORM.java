// Stand-in of the platform: the object-relational mapper (ids, plain queries, data sets) over the store.
package kd.bos.orm;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DataStore;
import kd.bos.orm.query.QFilter;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    /** A new id, unique within the run. */
    public long genLongId(String entityName) {
        return DataStore.genId();
    }

    /** Plain rows (basedata values as ids), each selected field under its own name, in that order. */
    public DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBys) {
        return DataStore.query(entityName, selectFields, filters, orderBys);
    }

    /** The rows of an entity or a query entity as a DataSet. */
    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
            String orderBys) {
        return DataStore.queryDataSet(entityName, selectFields, filters, orderBys);
    }
}
