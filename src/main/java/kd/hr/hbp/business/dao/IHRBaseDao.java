package kd.hr.hbp.business.dao;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/**
 * 实体数据访问：按主键取一行、按条件取多行、按条件取数据集
 */
public interface IHRBaseDao {

    /**
     * 按主键加载一行，没有时为null
     */
    DynamicObject queryOne(String selectFields, Object pk);

    /**
     * 按条件查询的平铺数据（基础资料为id），按orderBy所列字段排序
     */
    DynamicObjectCollection queryColl(String selectFields, QFilter[] filters, String orderBy);

    /**
     * 按条件查询的数据集（实体或查询实体）
     */
    DataSet getQueryDataSet(String selectFields, QFilter[] filters, String orderBy);
}
