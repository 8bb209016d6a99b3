/*
 * Form plugin around a map control that lets the user pick a location and sends it back to the
 * opening page. registerListener subscribes this plugin to selections on the mapcontrolap control.
 * Each selection writes city, province and address into the model fields mapcity, mapprovince and
 * mapaddress. When the donothing operation runs, setReturnDataToParent reads those fields back. If
 * all three are empty it shows a hint; otherwise it returns them to the parent as a map and closes
 * the form.
 */
package kd.hr.hbp.formplugin.web;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.ext.form.control.MapControl;
import kd.bos.ext.form.control.events.MapSelectEvent;
import kd.bos.ext.form.control.events.MapSelectListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;

public class HRDynamicFormMapPlugin extends HRDynamicFormBasePlugin implements MapSelectListener {

    private static final Log logger = LogFactory.getLog(HRDynamicFormMapPlugin.class);

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        MapControl map = getView().getControl("mapcontrolap");
        // Without this registration select is not called and the map fields stay empty.
        map.addSelectListener(this);
    }

    /**
     * Every operation passes through here, but only the donothing key returns data.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        //回传定位信息
        setReturnDataToParent(args);
    }

    /**
     * 将定位信息回传给父页面
     *
     * @param args 操作执行前事件
     */
    private void setReturnDataToParent(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate) args.getSource();
        if ("donothing".equals(formOperate.getOperateKey())) {
            Object city = this.getModel().getValue("mapcity");
            Object province = this.getModel().getValue("mapprovince");
            Object address = this.getModel().getValue("mapaddress");


            // The hint appears only when all three values are empty; one non-empty value is enough
            // to return data.
            if (HRStringUtils.isEmpty(city.toString()) && HRStringUtils.isEmpty(province.toString()) && HRStringUtils.isEmpty(address.toString())) {
                this.getView().showMessage(ResManager.loadKDString("请点击地图上的定位红点，然后点击确定按钮以便获取定位信息。", "HRDynamicFormMapPlugin_0", "hrmp-hbp-formplugin", new Object[0]));
            } else {

                HashMap returnData = new HashMap();
                returnData.put("mapcity", city);
                returnData.put("mapprovince", province);
                // Only the address is cleaned by handleFiledValue, and an empty address becomes an
                // empty string first.
                returnData.put("mapaddress", handleFiledValue(ObjectUtils.isEmpty(address) ? "" : address.toString()));

                logger.info("将定位信息以map集合方式返回给父页面setReturnDataToParent,returnData=" + SerializationUtils.toJsonString(returnData));

                // The map keys match the field names, so the parent reads them under mapcity,
                // mapprovince and mapaddress.
                this.getView().returnDataToParent(returnData);
                getView().close();
            }
        }
    }

    /**
     * 处理某些返回的字段的不标准的情况，例如：{address=某市某区某路1号}
     *
     * @param filedValue 字段值
     */
    private String handleFiledValue(String filedValue) {
        // For {address=Road 1} the text after = is Road 1}, and removing the brace and trimming
        // gives Road 1. Values without =, or with nothing after it, are returned unchanged.
        if (filedValue.contains("=")) {
            String[] split = HRStringUtils.split(filedValue, "=");
            if (!ObjectUtils.isEmpty(split) && split.length > 1) {
                if (StringUtils.isNotBlank(split[1])) {
                    filedValue = HRStringUtils.replace(split[1],"}","").trim();
                }
            }
        }
        return filedValue;
    }

    @Override
    public void select(MapSelectEvent evt) {

        setSelectData(evt);
    }


    /**
     * 地图定位组件选择触发抓取对应的结果值并设置到对应字段值
     * @param evt 地图选择事件
     */
    private void setSelectData(MapSelectEvent evt) {
        Map<String, Object> map = evt.getPoint();
        IDataModel iDataModel = this.getView().getModel();
        // The point map is read by the keys city, address and province, and each value is cast to
        // String.
        String city = (String) map.get("city");
        String address = (String) map.get("address");
        String province = (String) map.get("province");
        iDataModel.setValue("mapcity", city);
        iDataModel.setValue("mapaddress", address);
        iDataModel.setValue("mapprovince", province);
    }


}
