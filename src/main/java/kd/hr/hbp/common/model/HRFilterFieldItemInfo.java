/*
 * One list filter item, built from either a field name or a ready QFilter; the constructor not
 * used leaves the other field null. HRCommonFilterTool reads the field name only for type
 * "adminorg" and the filter for every other type.
 */
package kd.hr.hbp.common.model;

import kd.bos.orm.query.QFilter;

/**
 * HR列表过滤项：过滤类型（adminorg、hrbu、custom）以及字段名或现成的过滤条件
 */
public class HRFilterFieldItemInfo {
    private String filterType;
    private String filterPropName;
    private QFilter filter;

    public HRFilterFieldItemInfo(String filterType, String filterPropName) {
        this.filterType = filterType;
        this.filterPropName = filterPropName;
    }

    public HRFilterFieldItemInfo(String filterType, QFilter filter) {
        this.filterType = filterType;
        this.filter = filter;
    }

    public String getFilterType() {
        return filterType;
    }

    public String getFilterPropName() {
        return filterPropName;
    }

    public QFilter getFilter() {
        return filter;
    }
}
