/*
 * Limits a list query to rows whose main-organization property is among the organization ids the
 * permission service returns. That service is queried with the entity name and the list's app
 * number. Subclasses may override the entity name and the property; empty values fall back to the
 * bill form id and "org".
 */
package kd.hr.hbp.formplugin.web;

import java.util.List;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRPermissionServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 过滤主组织，主要是列表查询时过滤。
 *
 */
public class HRMainOrgFilterList extends AbstractListPlugin {


    /**
     * 设置查询过滤条件：列表数据只能查询主组织为有权限组织的数据
     *
     * @param e 设置查询条件事件参数
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        ListShowParameter listParameter = (ListShowParameter) this.getView().getFormShowParameter();
        String appNumber = listParameter.getAppId();
        String entityName = getEntityName();
        if (HRStringUtils.isEmpty(entityName)) {
            entityName = listParameter.getBillFormId(); // 单据标识
        }
        // The raw app number from the list parameter is passed here; it is not converted to an app
        // id.
        List<Long> orgIdList = HRPermissionServiceHelper.getMainOrgIds(entityName, appNumber); // 主组织权限
        String mainOrgProp = this.getMainProp();
        if (HRStringUtils.isEmpty(mainOrgProp)) {
            mainOrgProp = "org";
        }
        // With no overrides the condition reads org in the returned ids, and it is appended to the
        // filters already in the event.
        QFilter mainOrgFilter = new QFilter(mainOrgProp, "in", orgIdList);
        e.getQFilters().add(mainOrgFilter);
    }

    /**
     * 获取权限校验的实体标识，为空时使用列表的单据标识
     */
    protected String getEntityName() {
        return null;
    }

    /**
     * 获取主组织字段，为空时使用org
     */
    protected String getMainProp() {
        return null;
    }
}
