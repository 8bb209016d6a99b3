/*
 * Gives callers an IHRBaseDao bound to one entity name. Each getInstance call builds a new
 * HRBaseDao that holds only that name and passes it to the platform helpers on every query.
 * queryOne goes through BusinessDataServiceHelper.load, while queryColl and getQueryDataSet each
 * create their own ORM for the call.
 */
package kd.hr.hbp.business.dao.factory;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.dao.IHRBaseDao;

/**
 * 按实体标识取数据访问对象
 */
public class HRBaseDaoFactory {

    public static IHRBaseDao getInstance(String entityName) {
        return new HRBaseDao(entityName);
    }
}

/**
 * 一个实体（或查询实体）的数据访问
 */
class HRBaseDao implements IHRBaseDao {
    private final String entityName;

    HRBaseDao(String entityName) {
        this.entityName = entityName;
    }

    @Override
    public DynamicObject queryOne(String selectFields, Object pk) {
        // Filters on the key property "id" and keeps only the first row loaded, so an empty result
        // gives null.
        DynamicObject[] rows = BusinessDataServiceHelper.load(entityName, selectFields,
                new QFilter("id", "=", pk).toArray());
        return rows.length == 0 ? null : rows[0];
    }

    @Override
    public DynamicObjectCollection queryColl(String selectFields, QFilter[] filters, String orderBy) {
        return ORM.create().query(entityName, selectFields, filters, orderBy);
    }

    @Override
    public DataSet getQueryDataSet(String selectFields, QFilter[] filters, String orderBy) {
        return ORM.create().queryDataSet(HRBaseDao.class.getName(), entityName, selectFields, filters, orderBy);
    }
}
