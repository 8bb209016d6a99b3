/*
 * List plugin that supplies a single filter item on the adminorg field. The inherited setFilter of
 * HRDataBaseList passes it to HRCommonFilterTool, which turns it into a list condition.
 */
package kd.hr.hbp.formplugin.web;

import java.util.ArrayList;
import java.util.List;

import kd.hr.hbp.common.model.HRFilterFieldInfo;
import kd.hr.hbp.common.model.HRFilterFieldItemInfo;

/**
 * 按行政组织字段过滤的列表插件
 */
public class HRCommonFilterList extends HRDataBaseList {

    @Override
    protected HRFilterFieldInfo getHRFilterFieldInfo() {
        List<HRFilterFieldItemInfo> hrFilterFieldItemInfos = new ArrayList<>();
        HRFilterFieldItemInfo hrFilterFieldItemInfo = new HRFilterFieldItemInfo("adminorg", "adminorg");
        hrFilterFieldItemInfos.add(hrFilterFieldItemInfo);
        return new HRFilterFieldInfo(hrFilterFieldItemInfos);
    }
}
