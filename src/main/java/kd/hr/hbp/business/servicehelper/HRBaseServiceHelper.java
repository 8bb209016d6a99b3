/*
 * Runs queries against the one entity name fixed at construction. queryOne and query go through
 * BusinessDataServiceHelper.load, while queryOriginalArray goes through ORM.query and copies the
 * returned collection into an array.
 */
package kd.hr.hbp.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 一个实体的数据查询
 */
public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    /**
     * 第一条符合条件的数据（全部字段），没有时为null
     */
    public DynamicObject queryOne(QFilter[] filters) {
        // Null select fields load every field; the filters may match many rows, but only the first
        // is kept.
        DynamicObject[] rows = BusinessDataServiceHelper.load(entityName, null, filters);
        return rows.length == 0 ? null : rows[0];
    }

    /**
     * 符合条件的数据，基础资料字段为加载后的对象
     */
    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return BusinessDataServiceHelper.load(entityName, selectFields, filters);
    }

    /**
     * 符合条件的原始数据，基础资料字段为id
     */
    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        return ORM.create().query(entityName, selectFields, filters, null).toArray(new DynamicObject[0]);
    }
}
