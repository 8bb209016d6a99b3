/*
 * Fills a contact card for display only: the background image and the name, relationship and phone
 * labels are all taken from custom parameters set by the opening page.
 */
package kd.hr.hbp.formplugin.web.control;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.container.Container;
import kd.bos.form.control.Label;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * @Description: 【联系人】视图显示页面
 */
public class ContactsPlugin extends HRDynamicFormBasePlugin implements ICloseCallBack {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        this.setContactsCard();
    }

    // 设置联系人卡片样式
    private void setContactsCard(){
        // Each parameter is cast to String, so a value of another type fails with
        // ClassCastException before any label is set.
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();

        //1.通用属性设置
        String bgImageKey=(String)formShowParameter.getCustomParam( "contactsBGImageKey");
        Container contactsCardPanel = this.getControl("cardflexpanelap");
        contactsCardPanel.setBackgroundImg(bgImageKey);

        //2.联系人信息设置
        //姓名
        String contactsName=(String)formShowParameter.getCustomParam("contactsName");
        Label nameLbl = this.getControl("nameap");
        nameLbl.setText(contactsName);
        //关系
        String contactsRelation=(String)formShowParameter.getCustomParam("contactsRelation");
        Label relationapLbl = this.getControl("relationap");
        relationapLbl.setText(contactsRelation);
        //联系电话
        String contactsTelephone=(String)formShowParameter.getCustomParam("contactsTelephone");
        Label phoneLbl = this.getControl("phoneap");
        phoneLbl.setText(contactsTelephone);
    }


}
