/*
 * Shows one identity document as a card: display settings, the document's primary key and the app,
 * interface and method of an HR service all arrive as custom parameters. The service is called
 * with the key to fetch the document details, and the labels are filled from both sources. The
 * toolbar flag decides which panel carries the background image, the open-ended flag decides the
 * expiry text, and the country flag decides whether the country row shows. The edit button opens
 * the edit form modally, and its close callback closes this card.
 */
package kd.hr.hbp.formplugin.web.control;

import java.util.Date;
import java.util.EventObject;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.CredentialsInfo;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * @Description: 【证件】视图显示页面
 */
public class CredentialsPlugin extends HRDynamicFormBasePlugin implements ICloseCallBack {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners( "editap");
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        this.setCredentialsCard();
    }

    //设置证件卡片样式显示
    private void setCredentialsCard(){
        // The two flags are unboxed to primitive booleans, so the opener must supply both or
        // binding fails with a NullPointerException. The service result is cast to CredentialsInfo
        // and read right away, so the configured method must return that type for the given key.
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();

        //1.通用参数设置
        //背景图键值(背景图地址)
        String bgImageKey=(String)formShowParameter.getCustomParam( "bgImageKey");
        //证件类型
        String credentialsType=(String)formShowParameter.getCustomParam( "credentialsType");
        //国家/地区是否显示
        boolean countryCodeRight=(Boolean)formShowParameter.getCustomParam( "countryCodeRight");
        //其它信息项名称
        String otherInfoName=(String)formShowParameter.getCustomParam( "otherInfoName");
        //工具栏是否显示
        boolean credentialsToolBar=(Boolean)formShowParameter.getCustomParam( "credentialsToolBar");
        //证件的PK
        Long credentialsPK=(Long)formShowParameter.getCustomParam( "credentialsPK");
        //服务调用接口所在APP名称
        String credentialsInfoAPP=(String)formShowParameter.getCustomParam( "credentialsInfoAPP");
        //服务接口
        String credentialsInfoInterface=(String)formShowParameter.getCustomParam( "credentialsInfoInterface");
        //服务接口方法
        String credentialsInfoMethod=(String)formShowParameter.getCustomParam( "credentialsInfoMethod");
        //根据证件PK调用服务查询证件信息
        CredentialsInfo credentialsInfo =(CredentialsInfo)HRMServiceHelper.invokeHRService(credentialsInfoAPP,
                credentialsInfoInterface,credentialsInfoMethod, new Object[]{credentialsPK});
        //提取service接口返回实体信息
        //持证人姓名
        String personName = credentialsInfo.getPersonName();
        //证件号码
        String credentialsNo =credentialsInfo.getCredentialsNo();
        //国家代码
        String countryCode =credentialsInfo.getCountryCode();
        //有效期
        Date expirationDate =credentialsInfo.getExpirationDate();
        //是否无固定期限
        boolean isnofixedterm =credentialsInfo.isIsnofixedterm();
        //其它信息值
        String otherInfo=credentialsInfo.getOtherInfo();

        // 主工具栏是否显示
        if(!credentialsToolBar){
            // With the toolbar hidden, the image goes on the inner card panel and the toolbar
            // panel is hidden; otherwise the image goes on the outer main panel and the toolbar
            // stays.
            Container cardPanel = this.getControl("cardflexpanelap");
            cardPanel.setBackgroundImg(bgImageKey);
            getView().setVisible(false, "toolbarpanelap" );

        }else{
            Container allPanel = this.getControl("mainflexpanelap");
            allPanel.setBackgroundImg(bgImageKey);
        }

        //2.个性参数设置
        // 姓名lbl
        Label personNameLbl = this.getControl("personnameap");
        // Person name, number, country code and other-info value come from the service result,
        // while document type and other-info caption come from parameters.
        personNameLbl.setText(personName);

        //证件类型
        Label credentialStypeLbl = this.getControl("credentialstypeap");
        credentialStypeLbl.setText(credentialsType);
        //证件号码
        Label credentialsNoLbl = this.getControl("credentialsnoap");
        credentialsNoLbl.setText(credentialsNo);
        //有效期设置，无固定期限则显示至今
        Label expirationDateLbl = this.getControl("expirationdateap");

        // The open-ended flag wins over any stored date: when it is true, the label shows the
        // localised "至今" text even if an expiration date is present.
        if(isnofixedterm){
            expirationDateLbl.setText(ResManager.loadKDString("至今","CredentialsPlugin_0","hrmp-hbp-formplugin"));
        }else{
            // A stored date is shown as four-digit year, two-digit month and two-digit day
            // separated by dots; a null date shows the localised "未填写" text instead.
            String expirationDateStr = expirationDate!=null
                    ? HRDateTimeUtils.format(expirationDate, "yyyy.MM.dd"):
                    ResManager.loadKDString("未填写", "CredentialsPlugin_1", "hrmp-hbp-formplugin");
            expirationDateLbl.setText(expirationDateStr);
        }

        //国家/地区
        if(countryCodeRight){
            Label countryCodeLbl = this.getControl("countrycodeap");
            countryCodeLbl.setText(countryCode);
        }else{
            // Hiding both the caption and the value label removes the whole country row, rather
            // than leaving a caption with empty text.
            getView().setVisible(false, "countrycodenameap", "countrycodeap" );
        }

        //其它信息项名称
        Label otherInfoNameLbl = this.getControl("otherinfonameap");
        // The caption comes from the opener and the value from the service, so one card layout can
        // serve any kind of extra information.
        otherInfoNameLbl.setText(otherInfoName);
        //其它信息值
        Label otherInfoLbl = this.getControl("otherinfoap");
        otherInfoLbl.setText(otherInfo);

    }

    /**
     * Only "editap" is registered as a click listener in registerListener.
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();

        switch(key){
            //编辑
            case "editap":
                FormShowParameter formShowParameter = this.getView().getFormShowParameter();
                //证件编辑页的表单标识
                String credentialsEditForm=(String)formShowParameter.getCustomParam( "credentialsEditForm");
                //证件的PK
                Long credentialsPK=(Long)formShowParameter.getCustomParam( "credentialsPK");
                //1.将当前证件ID传入证件编辑页，回显该卡片数据
                //2.编辑页关闭后回调，关闭当前页面
                BaseShowParameter baseShowParameter = new BaseShowParameter();
                baseShowParameter.setFormId(credentialsEditForm);
                // The action id is this view's entity id, and closedCallBack closes this card only
                // for a callback carrying that id.
                baseShowParameter.setCloseCallBack(new CloseCallBack(this, getView().getEntityId()));
                // The key must be a Long, as in setCredentialsCard, so the edit form opens on the
                // same record that the service call looked up.
                baseShowParameter.setPkId(credentialsPK);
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
        // Callbacks with other action ids go only to the base class, so this card stays open for
        // them.
        if (HRStringUtils.equals(closedCallBackEvent.getActionId(),getView().getEntityId())){
            getView().close();
        }
    }
}
