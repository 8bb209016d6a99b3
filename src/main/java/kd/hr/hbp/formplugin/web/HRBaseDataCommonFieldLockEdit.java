/*
 * Edit plugin for HR base data that runs before binding. It puts records flagged as system preset
 * into view status and shows only the close button. Other records show save and cancel and hide
 * close.
 */
package kd.hr.hbp.formplugin.web;

import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;

public class HRBaseDataCommonFieldLockEdit extends HRDataBaseEdit {

    public HRBaseDataCommonFieldLockEdit() {
        super();
    }

    /**
     * 字段锁定时,当前数据如果是系统预置的数据，需要单据状态设置成查看态去，重点处理单据状态、保存、关闭按钮的可见性处理
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        DynamicObject dynamicObject = getModel().getDataEntity();
        Boolean issyspreset = dynamicObject.getBoolean("issyspreset");
        FormShowParameter form = getView().getFormShowParameter();
        // Doing this in beforeBindData sets the status before the data is bound to the controls.
        if (issyspreset) {
            form.setStatus(OperationStatus.VIEW);
            getView().setVisible(Boolean.FALSE, new String[]{"btnsave", "btncancel"});
            getView().setVisible(Boolean.TRUE, new String[]{"btnclose"});
        } else {
            getView().setVisible(Boolean.TRUE, new String[]{"btnsave", "btncancel"});
            getView().setVisible(Boolean.FALSE, new String[]{"btnclose"});
        }
    }
}
