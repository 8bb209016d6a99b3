/*
 * Mobile list plugin for HR base data that appends one combined condition to the list filter: only
 * enabled rows whose status is not LD are listed.
 */
package kd.hr.hbp.formplugin.web;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractMobListPlugin;
import kd.bos.orm.query.QFilter;

/**
 * HR 基础资料移动端列表插件类，包含了启用及状态过滤条件的处理
 */
public class HRBaseDataCommonMobList extends AbstractMobListPlugin {

    /**
     * 拼接启用及状态过滤条件
     *
     * @param e 列表过滤
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        QFilter delFilter = getStatusFilter();
        e.getQFilters().add(delFilter);
    }

    /**
     * 启用及状态过滤条件，特殊要求时可以重写
     */
    protected QFilter getStatusFilter() {
        // Both parts are joined with and, so a row must pass each one to be listed.
        QFilter qFilter = new QFilter("enable", "=", '1');
        qFilter.and(new QFilter("status", "!=", "LD"));
        return qFilter;
    }


}
