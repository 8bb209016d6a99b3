/*
 * Describes one base data query: the field whose base entity is loaded, the columns to select, and
 * equality conditions collected through putWhere. BasedataContianer joins selectProp with commas
 * for the load and gets its filters from getQFiltrs. It also uses importValue, which is set
 * separately after construction, as the cache key.
 */
package kd.hr.hbp.formplugin.web.imp;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.query.QFilter;

/**
 * 查询基础资料的条件设置
 */
public class BasedataQueryDesc {
    /** 对应的基础资料字段 */
    private BasedataProp prop;

    /** 自定义查询条件 */
    private Map<String, Object> whereMap;

    /** 包含条件的键 */
    private String importKey;

    /** 包含条件的选中值 */
    private String importValue;

    /** 要查的字段值 */
    private Set<String> selectProp;

    public BasedataQueryDesc(BasedataProp prop, String importKey) {
        // Defaults to selecting id, name, number, status and enable.
        this(prop, importKey, Sets.newHashSet("id,name,number,status,enable".split(",")));
    }

    public BasedataQueryDesc(BasedataProp prop, String importKey, Set<String> selectProp) {
        this.prop = prop;
        this.importKey = importKey;
        this.selectProp = selectProp;
        whereMap = Maps.newHashMap();
    }

    public QFilter[] getQFiltrs() {
        // Each map entry becomes one equality filter, so all conditions must match; an empty map
        // yields an empty array, which adds no restriction.
        return whereMap.entrySet().stream().map(v -> new QFilter(v.getKey(), "=", v.getValue()))
                .toArray(QFilter[]::new);
    }

    public void putWhere(String queryField, Object value) {
        // A repeated field name replaces the earlier value instead of adding a second condition on
        // that field.
        whereMap.put(queryField, value);
    }

    public BasedataProp getProp() {
        return prop;
    }

    public Map<String, Object> getWhereMap() {
        return whereMap;
    }

    public Set<String> getSelectProp() {
        return selectProp;
    }

    public String getImportKey() {
        return importKey;
    }

    public void setImportKey(String importKey) {
        this.importKey = importKey;
    }

    public String getImportValue() {
        return importValue;
    }

    public void setImportValue(String importValue) {
        this.importValue = importValue;
    }
}
