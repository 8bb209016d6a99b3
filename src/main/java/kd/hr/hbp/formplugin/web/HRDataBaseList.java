/*
 * Default list plugin for HR base data. Its setFilter appends the condition HRCommonFilterTool
 * builds from getHRFilterFieldInfo. Subclasses such as HRCommonFilterList override that method to
 * choose the fields.
 */
package kd.hr.hbp.formplugin.web;

import java.util.ArrayList;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.HRFilterFieldInfo;
import kd.hr.hbp.formplugin.web.util.HRCommonFilterTool;

/**
 * HR基础资料列表默认插件类
 */
public class HRDataBaseList extends AbstractListPlugin {

    /**
     * 按过滤字段信息拼接过滤条件
     *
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
     * 通过子类进行复写调整过滤字段
     *
     * @return 过滤字段信息
     */
    protected HRFilterFieldInfo getHRFilterFieldInfo() {
        // With no items, the default hands an empty field list to the filter tool.
        return new HRFilterFieldInfo(new ArrayList<>());
    }
}
