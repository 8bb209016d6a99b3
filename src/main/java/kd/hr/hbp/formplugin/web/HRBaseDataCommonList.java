/*
 * List plugin for HR base data that adds a status condition to the inherited filter and refreshes
 * the list after a successful delete. setFilter calls getStatusFilter, which subclasses can
 * override. afterDoOperation routes through refreshList, which acts only on the delete operation
 * key.
 */
package kd.hr.hbp.formplugin.web;

import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;

/**
 * HR 基础资料列表默认的公共插件类，包含了状态过滤条件及删除后刷新列表的处理
 */
public class HRBaseDataCommonList extends HRDataBaseList {

    /**
     * 在默认过滤条件上额外拼接状态过滤条件
     *
     * @param e 列表过滤
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        QFilter statusFilter = getStatusFilter();
        e.getQFilters().add(statusFilter);
    }

    /**
     * 状态过滤条件，特殊要求时可以重写
     */
    protected QFilter getStatusFilter() {

        // Hides rows whose status field equals LD; all other status values stay listed.
        return new QFilter("status", "!=", "LD");

    }

    /**
     * 自定义操作执行后处理
     *
     * @param afterDoOperationEventArgs 操作执行后事件
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        refreshList(afterDoOperationEventArgs);
    }

    private void refreshList(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        FormOperate formOperate = (FormOperate) afterDoOperationEventArgs.getSource();
        String operateKey = formOperate.getOperateKey();
        // Operation keys other than delete fall through without any action.
        switch (operateKey) {
            case "delete": {
                refreshListAfterDelete(afterDoOperationEventArgs);
            }
            break;
        }
    }

    private void refreshListAfterDelete(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        // A failed delete leaves the list and its selection as they were; on success the list is
        // reloaded and the selection emptied.
        if (afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            ListView listView = (ListView) getView();
            listView.refresh();
            listView.clearSelection();
        }
    }
}
