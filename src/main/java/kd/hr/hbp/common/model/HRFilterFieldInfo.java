/*
 * Holds the filter items that HRCommonFilterTool combines into one QFilter. The list is kept as
 * given, without a copy, and may be null.
 */
package kd.hr.hbp.common.model;

import java.util.List;

/**
 * HR列表过滤字段信息：一组过滤项
 */
public class HRFilterFieldInfo {
    private List<HRFilterFieldItemInfo> filterFieldItemInfoList;

    public HRFilterFieldInfo(List<HRFilterFieldItemInfo> filterFieldItemInfoList) {
        this.filterFieldItemInfoList = filterFieldItemInfoList;
    }

    public List<HRFilterFieldItemInfo> getFilterFieldItemInfoList() {
        return filterFieldItemInfoList;
    }
}
