/*
 * Edit-form plugin for HR base data that decides, on close, whether the user really has unsaved
 * changes. beforeClosed clears the business-changed flags of header and entry-row fields listed by
 * getUnCheckField. When nothing else changed and no rows were removed, it then clears the model's
 * data-changed mark. If a change remains, it cancels the close and shows a confirm box. Choosing
 * the exit button there triggers confirmCallBack, which sets closeConfirmStatus, switches the form
 * to view status and closes again, so the second beforeClosed pass skips all checks.
 */
package kd.hr.hbp.formplugin.web;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.MessageBoxClosedEvent;

/**
 * HR基础资料编辑界面通用插件，关闭界面时忽略不参与变更判断的字段，存在其他变更时弹出确认框
 */
public class HRBaseDataCommonEdit extends HRDataBaseEdit {

    // 关闭操作的确认框状态
    private boolean closeConfirmStatus = false;


    /**
     * 将不计算的字段集合与改变量一一进行比对，若存在字段符合预期，则设置该字段的脏状态为false；
     * 除了字段本身，还需要确认子分录是否有变更
     *
     * @param e 关闭前事件
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        //尚未确认直接退出时
        if (!closeConfirmStatus) {
            //获取当前已加载模型
            IDataModel model = getModel();
            //只要状态不是查看态
            if (!isView()) {
                // Subclasses may override getUnCheckField; each name is matched against both
                // property names and entry keys.
                List<String> uncheckField = getUnCheckField();
                List<IDataEntityProperty> changeProperty = Lists.newArrayListWithExpectedSize(16);
                DataEntityState dataEntityState = model.getDataEntity().getDataEntityState();
                //获取基础属性改变集合
                Iterable<IDataEntityProperty> bizChangedProperties = dataEntityState.getBizChangedProperties();
                for (IDataEntityProperty iDataEntityProperty : bizChangedProperties) {
                    String name = iDataEntityProperty.getName();
                    //如果包含，则把对应的改变脏状态置为false
                    if (uncheckField.contains(name)) {
                        dataEntityState.setBizChanged(iDataEntityProperty.getOrdinal(), false);
                    }
                }
                // The changed list is read again after the loop, so fields cleared above no longer
                // count; for example, if only status and createtime changed, nothing is added
                // here.
                changeProperty.addAll((Collection<? extends IDataEntityProperty>) dataEntityState.getBizChangedProperties());
                Map<String, EntityType> allEntities = model.getDataEntityType().getAllEntities();
                for (String entryKey : allEntities.keySet()) {
                    // The entity map can include the main entity itself, whose fields were handled
                    // above, so only the other entities are walked as entries.
                    if (model.getDataEntityType().getName().equals(entryKey)) {
                        continue;
                    }
                    //分录不参与判断时，忽略删除行
                    if (uncheckField.contains(entryKey)) {
                        // The removed-rows mark lives on the header state, so meeting one listed
                        // entry key clears it for rows removed from any entry.
                        dataEntityState.setRemovedItems(false);
                    }
                    DynamicObjectCollection dys = model.getEntryEntity(entryKey);
                    // A null or empty entry has no rows to check.
                    if (Objects.nonNull(dys) && dys.size() > 0) {
                        for (DynamicObject dy : dys) {
                            Iterable<IDataEntityProperty> changedProperties = dy.getDataEntityState().getBizChangedProperties();
                            for (IDataEntityProperty iDataEntityProperty : changedProperties) {
                                String name = iDataEntityProperty.getName();
                                //如果包含，则把对应的改变脏状态置为false
                                if (uncheckField.contains(name) || uncheckField.contains(entryKey)) {
                                    dy.getDataEntityState().setBizChanged(iDataEntityProperty.getOrdinal(), false);
                                }
                            }
                            changeProperty.addAll((Collection<? extends IDataEntityProperty>) dy.getDataEntityState().getBizChangedProperties());
                        }
                    }
                }
                // The model is marked unchanged only when no header or row field is still changed
                // and no rows were removed; otherwise its current mark is kept.
                if (!changeProperty.iterator().hasNext() && !dataEntityState.getRemovedItems()) {
                    model.setDataChanged(false);
                }
            } else {
                // In view status the mark is cleared outright, so checkDataChanged returns false
                // and no prompt appears.
                model.setDataChanged(false);
            }
            // The prompt appears only when the event asks for a change check and checkDataChanged
            // still sees a change.
            if (e.isCheckDataChange() && checkDataChanged()) {
                ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("continue_close", this);
                Map<Integer, String> btnNameMaps = new HashMap<>();
                btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("返回编辑", "HRBaseDataCommonBillEdit_0", "hrmp-hbp-formplugin", new Object[0]));
                btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("直接退出", "HRBaseDataCommonBillEdit_1", "hrmp-hbp-formplugin", new Object[0]));
                MessageBoxOptions options = MessageBoxOptions.OKCancel;
                String msg = ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？\r\n若不保存，将丢失这些更改。", "HRBaseDataCommonBillEdit_2", "hrmp-hbp-formplugin", new Object[0]);
                // Turns literal backslash-r backslash-n text in the loaded resource into a real
                // line break; a blank message is passed on as is.
                msg = (StringUtils.isNotBlank(msg)) ? msg.replaceAll("\\\\r\\\\n", "\r\n") : msg;
                // The callback id continue_close ties the answer to confirmCallBack, and the
                // model's change description is shown as detail.
                getView().showConfirm(msg, model.getChangeDesc(), options, ConfirmTypes.Save, confirmCallBacks, btnNameMaps);
                // Cancelling keeps the form open until the user answers.
                e.setCancel(true);
            }
        }
    }

    /**
     * Both the form status and the bill status must differ from view, and the model must still be
     * marked changed after beforeClosed may have cleared it.
     */
    private boolean checkDataChanged() {
        BillShowParameter showParameter = (BillShowParameter) getView().getFormShowParameter();
        //判断界面是否已经脏，同时状态不为查看
        return showParameter.getStatus() != OperationStatus.VIEW && showParameter.getBillStatus() != BillOperationStatus.VIEW && getModel().getDataChanged();
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        super.confirmCallBack(evt);
        String callBackId = evt.getCallBackId();
        // Only the exit button (Yes) closes; Cancel leaves the form open for editing.
        if ("continue_close".equals(callBackId) && evt.getResult() == MessageBoxResult.Yes) {
            // Set before closing so that the beforeClosed call this close triggers skips every
            // check and prompt.
            closeConfirmStatus = true;
            BillShowParameter showParameter = (BillShowParameter) getView().getFormShowParameter();
            showParameter.setStatus(OperationStatus.VIEW);
            this.getView().close();
        }
    }

    /**
     * 该接口在视图通过status来判断其状态
     *
     * @return 是否为查看态
     */
    public boolean isView() {
        // Checks only the form status, unlike checkDataChanged, which also checks the bill status.
        return OperationStatus.VIEW.equals(getView().getFormShowParameter().getStatus());
    }

    /**
     * 不参与变更判断的字段
     *
     * @return 字段标识集合
     */
    protected List<String> getUnCheckField() {
        // A new list is built on each call, so overrides can add to it, including entry keys to
        // ignore whole entries.
        List<String> uncheckFieldList = new ArrayList<>();
        uncheckFieldList.add("status");
        uncheckFieldList.add("enable");
        uncheckFieldList.add("creator_id");
        uncheckFieldList.add("createtime");
        return uncheckFieldList;
    }

}
