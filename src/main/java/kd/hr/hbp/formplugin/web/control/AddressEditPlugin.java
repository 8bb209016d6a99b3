/*
 * Backs an address editing dialog whose captions and starting values are supplied by the page that
 * opens it through custom show parameters. The click listener is registered for the confirm
 * button, then before data binding the two field captions are set and the address fields are
 * filled when a usable full address is supplied. On confirm, the current address and full-address
 * values are sent back to the parent keyed by the same field names, and the dialog closes.
 */
package kd.hr.hbp.formplugin.web.control;

import java.io.IOException;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.field.FieldEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * @Description: 地址的编辑页<br/>点击确认按钮后将地址值返回父页面，由父页面设置控件值。
 */
public class AddressEditPlugin extends HRDynamicFormBasePlugin {
    private static final Log logger=LogFactory.getLog(AddressEditPlugin.class);
    private static final String BTN_CONFIRM = "btnconfirm";
    private static final String FIELD_ADDRESSAD = "addressad";
    private static final String FIELD_FULLADDRESS= "fulladdress";

    private static final String DISPLAYNAME_ADDRESSAD= "displayname_addressad";
    private static final String DISPLAYNAME_FULLADDRESS= "displayname_fulladdress";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners( BTN_CONFIRM);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 设置字段显示名称
        setFieldDisplayName();
        this.setDefaultValue();
    }

    /**
     * Returns early when no full address is supplied, so an address id passed alone is never
     * written to the model. The full address is serialised to a JSON string and reparsed into a
     * string map; any parse failure is only logged and leaves the map null, and an empty map also
     * aborts. In either case both fields keep their initial values.
     */
    private void setDefaultValue(){
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String addressADId=(String)formShowParameter.getCustomParam( FIELD_ADDRESSAD);

        if(formShowParameter.getCustomParam( FIELD_FULLADDRESS) == null){
            return;
        }
        Map<String,String> fullAddressMap = null;
        try {
            String fullAddressStr=HRJSONUtils.toString(formShowParameter.getCustomParam( FIELD_FULLADDRESS));
            fullAddressMap=HRJSONUtils.convertJSONObjectToMap(fullAddressStr);
        } catch (IOException ioe){
            logger.error(ioe);
        } catch (Exception ex) {
            logger.error(ex);
        }

        if(fullAddressMap==null||fullAddressMap.size()==0){
            return ;
        }
        this.getModel().setValue( FIELD_ADDRESSAD,addressADId);
        // The parsed map is turned into a LocaleString, so the field takes every entry of the map
        // rather than a single string.
        this.getModel().setValue( FIELD_FULLADDRESS, LocaleString.fromMap(fullAddressMap) );


    }

    // 设置字段显示名称
    private void setFieldDisplayName(){
        // Each caption comes from its own custom parameter, cast to String, so the opener must
        // pass text values for both keys.
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String addressadDisplayname=(String)formShowParameter.getCustomParam( DISPLAYNAME_ADDRESSAD);
        String fulladdressDisplayname=(String)formShowParameter.getCustomParam( DISPLAYNAME_FULLADDRESS);
        FieldEdit addressADEdit = this.getControl( FIELD_ADDRESSAD);
        addressADEdit.setCaption(new LocaleString(addressadDisplayname));
        FieldEdit fulladdressEdit = this.getControl( FIELD_FULLADDRESS);
        fulladdressEdit.setCaption(new LocaleString(fulladdressDisplayname));
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        // The literal is the same key as BTN_CONFIRM, the only button registered for clicks.
        if(HRStringUtils.equals(key, "btnconfirm")){
            //向父编辑单据回设值
            HashMap<String,Object> returnData=new HashMap<String,Object>();
            returnData.put( FIELD_ADDRESSAD,this.getModel().getValue( FIELD_ADDRESSAD));
            returnData.put( FIELD_FULLADDRESS,this.getModel().getValue( FIELD_FULLADDRESS));
            // Data is handed to the parent before the view closes, so the parent can read both
            // values by the field-name keys.
            this.getView().returnDataToParent(returnData);
            //关闭
            this.getView().close();
        }
    }
}
