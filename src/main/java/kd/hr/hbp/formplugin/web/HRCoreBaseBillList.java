/*
 * Standard list plugin that appends to the list filter the condition HRCommonFilterTool builds
 * from the filter field info returned by getHRFilterFieldInfo.
 */
package kd.hr.hbp.formplugin.web;

import java.util.ArrayList;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.HRFilterFieldInfo;
import kd.hr.hbp.formplugin.web.util.HRCommonFilterTool;

/**
 * 核心人力标准列表插件
 * 按过滤字段信息统一拼接过滤条件
 */
public class HRCoreBaseBillList extends AbstractListPlugin {

    /**
     * 过滤条件
     * @param e 列表过滤
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        HRFilterFieldInfo hrFilterFieldInfo = getHRFilterFieldInfo();
        QFilter filter = HRCommonFilterTool.assembleQFilterInfo(hrFilterFieldInfo);
        e.getQFilters().add(filter);
    }

    /**
     *
     * @return 获取过滤字段
     */
    protected HRFilterFieldInfo getHRFilterFieldInfo() {
        // The default has an empty item list; subclasses override this to add filter fields.
        return new HRFilterFieldInfo(new ArrayList<>());
    }
}
