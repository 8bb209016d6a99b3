/*
 * Gathers base data lookups, runs one load per registered request, and caches the results in a
 * table keyed by base entity id and the request's importValue. Callers register BasedataQueryDesc
 * objects with addBasedataQuery, call queryBasedataFromStore, then read the results through
 * getBasedata. getBasedata returns an empty list rather than null for keys that were never loaded.
 */
package kd.hr.hbp.formplugin.web.imp;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Lists;
import com.google.common.collect.Table;

import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 查询基础资料数据容器
 */
public class BasedataContianer {
    /**
     * key=基础资料entityName+包含标识值, value=对应的基础资料数据
     */
    private Table<String, String, List<DynamicObject>> basedataTable = HashBasedTable.create();

    /** 查询基础资料描述信息 */
    private List<BasedataQueryDesc> basedataList = Lists.newArrayList();

    /**
     * 从数据库查询基础资料
     */
    public void queryBasedataFromStore() {
        basedataList.stream().forEach(v -> {
            List<DynamicObject> bd = getBasedata(v.getProp().getBaseEntityId(), v.getImportValue());
            // A key that already holds a non-empty list is not loaded again, so duplicate requests
            // for the same entity and importValue cost one query. A key stored with an empty
            // result is loaded again on the next call.
            if(CollectionUtils.isEmpty(bd)) {
                // 查询数据库
                DynamicObject[] bdArr = BusinessDataServiceHelper.load(v.getProp().getBaseEntityId(), String.join(",", v.getSelectProp()), v.getQFiltrs());
                if(Objects.nonNull(bdArr)) {
                    // 放入容器
                    basedataTable.put(v.getProp().getBaseEntityId(), v.getImportValue(), Lists.newArrayList(bdArr));
                }
            }
        });
    }

    public void addBasedataQuery(BasedataQueryDesc bd) {
        basedataList.add(bd);
    }

    public List<DynamicObject> getBasedata(String baseEntityId, String importValue) {
        List<DynamicObject> basedataList = basedataTable.get(baseEntityId, importValue);
        if(Objects.nonNull(basedataList)) {
            return basedataList;
        }
        return Lists.newArrayListWithExpectedSize(0);
    }
}
