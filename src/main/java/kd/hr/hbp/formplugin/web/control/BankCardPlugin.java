/*
 * Shows one bank card as a read-only view built entirely from custom parameters set by the opening
 * page: a background image, optional toolbar visibility and four text labels. Clicking the edit
 * button opens the card's edit form modally in edit status for the supplied primary key. When that
 * form closes, the close callback closes this card view as well, so the caller does not see stale
 * card data.
 */
package kd.hr.hbp.formplugin.web.control;

import java.util.EventObject;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * @Description: 【银行卡】视图显示页面
 */
public class BankCardPlugin extends HRDynamicFormBasePlugin implements ICloseCallBack {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners( "editap");
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        this.setBankCard();
    }

    /**
     * All values are read from the show parameters at bind time; the casts require the opener to
     * pass Strings for the image key and label texts and a Boolean for the toolbar flag.
     */
    private void setBankCard(){
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();


        String bgImageKey=(String)formShowParameter.getCustomParam( "bankCardBGImageKey");
        Container cardPanel = this.getControl("cardflexpanelap");
        cardPanel.setBackgroundImg(bgImageKey);

        // 主工具栏是否显示
        Boolean bankCardToolBar=(Boolean)formShowParameter.getCustomParam( "bankCardToolBar");
        // Toolbar visibility changes only when the flag was supplied; without it the form's own
        // default stays in effect.
        if(null!=bankCardToolBar){
            getView().setVisible(bankCardToolBar, "toolbar" );
        }

        //银行名称lbl
        setLabelText("banknameap",(String)formShowParameter.getCustomParam("bankName"));
        //开户行lbl
        setLabelText("bankdepositap",(String)formShowParameter.getCustomParam("bankDeposit"));
        //持卡人lbl
        setLabelText("usernameap",(String)formShowParameter.getCustomParam("username"));
        //银行卡号lbl
        setLabelText("bankcardnumap",(String)formShowParameter.getCustomParam("bankCardNum"));
    }


    /**
     * @Description 设置Label 的显示文本
     */
    private void setLabelText(String labelAp,String text){
        // The label is looked up by its control key and given the text unchanged, including null.
        Label label = this.getControl(labelAp);
        label.setText(text);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();

        // Only "editap" is registered in registerListener, so it is the only key that reaches this
        // handler from those listeners.
        switch(key){
            //编辑
            case "editap":
                FormShowParameter formShowParameter = this.getView().getFormShowParameter();
                //银行卡编辑页的表单标识
                String bankCardEditForm=(String)formShowParameter.getCustomParam( "bankCardEditForm");
                //银行卡的PK
                Long bankCardPK=(Long)formShowParameter.getCustomParam( "bankCardPK");

                // A base-data show parameter opens the given form on an existing record: form id
                // and primary key both come from the opener, and the status is set to edit and
                // shown as a modal window.
                BaseShowParameter baseShowParameter = new BaseShowParameter();
                baseShowParameter.setFormId(bankCardEditForm);
                // The callback action id is this view's entity id; closedCallBack matches on it and
                // closes this card once the edit page closes.
                baseShowParameter.setCloseCallBack(new CloseCallBack(this, getView().getEntityId()));
                baseShowParameter.setPkId(bankCardPK);
                baseShowParameter.setStatus(OperationStatus.EDIT);
                baseShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                this.getView().showForm(baseShowParameter);
                break;
            case "deleteap":
                break;
            default:
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Close events with any other action id are passed only to the base class and leave this
        // view open.
        if (HRStringUtils.equals(closedCallBackEvent.getActionId(), getView().getEntityId())) {
            getView().close();
        }
    }
}
