/*
 * Links a form's address fields to a modal map picker. Before binding, the stored businessaddress
 * is copied into the mapaddress control, and the model's changed flag is put back if it was clear.
 * A click on mapaddress opens the "hbp_map" form. When that form closes, its returned city name is
 * turned into an administrative-division number and written to city, and the returned address goes
 * to both mapaddress and businessaddress. The action id "hbp_map" ties the close callback to the
 * form opened on click.
 */
package kd.hr.hbp.formplugin.web;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * Map operation plugin
 */
public class HRMapOperationPlugin extends HRDataBaseEdit {
	private static Log logger = LogFactory.getLog(HRMapOperationPlugin.class);

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// This registration is what routes clicks on the mapaddress control into click and
		// setClick.
		this.addClickListeners("mapaddress");
	}

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);

		// 获取当前编辑界面(非单据列表)的修改状态，赋值后还原
		boolean isChanged = this.getView().getModel().getDataChanged();
		logger.info("-----------修改状态测试开始----------------");
		IDataModel iDataModel = this.getModel();
		// 注意：通过Object.toString()方法对Obejct类的转换
		String businessAddress = String.valueOf(iDataModel.getValue("businessaddress"));
		iDataModel.setValue("mapaddress", businessAddress);

		if (!isChanged) { // 如果false还原修改状态，true不做处理
			logger.info("false");
			this.getView().getModel().setDataChanged(false); // 清除修改状态
		}
	}

	@Override
	public void beforeClick(BeforeClickEvent evt) {
		super.beforeClick(evt);

	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		this.setClick(evt);
	}

	/**
	 * 点击自定义插件式表单输入控件中的按钮
	 *
	 * @param evt 点击事件参数
	 */
	private void setClick(EventObject evt) {
		Control source = (Control) evt.getSource();
		// click can fire for any control with a click listener; only the mapaddress key opens the
		// map form.
		if (StringUtils.equals(source.getKey(), "mapaddress")) {
			FormShowParameter showParameter = new FormShowParameter();
			showParameter.setFormId("hbp_map");
			showParameter.setCaption(ResManager.loadKDString("选择详细地址", "HRMapOperationPlugin_0", "hrmp-hbp-formplugin", new Object[0]));
			showParameter.getOpenStyle().setShowType(ShowType.Modal);
			// The action id set here is the value setReturnData compares against, so the two
			// literals must stay equal.
			showParameter.setCloseCallBack(new CloseCallBack(this, "hbp_map"));
			this.getView().showForm(showParameter);
		}

	}

	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		this.setReturnData(closedCallBackEvent);
	}

	/**
	 * 处理地图子界面返回的数据
	 *
	 * @param closedCallBackEvent 地图子界面返回的数据
	 */
	private void setReturnData(ClosedCallBackEvent closedCallBackEvent) {

		IDataModel iDataModel = this.getModel();
		// Callbacks with any other action id pass through untouched.
		if (StringUtils.equals("hbp_map", closedCallBackEvent.getActionId())) {
			Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
			logger.info("处理地图子界面返回的数据setReturnData,returnData=" + SerializationUtils.toJsonString(returnData));
			// A null result leaves city, mapaddress and businessaddress unchanged.
			if (returnData != null) {
				Object cityObj = returnData.get("mapcity");
				// A missing key becomes an empty string, so getCityNumber and the setValue calls
				// never receive null.
				String city = "";
				if (cityObj != null) {
					city = cityObj.toString();
				}
				Object addressObj = returnData.get("mapaddress");
				String address = "";
				if (addressObj != null) {
					address = addressObj.toString();
				}
				logger.info("处理地图子界面返回的数据setReturnData,city=" + city + ",address=" + address);

				Integer cityNumber = this.getCityNumber(city);
				logger.info("处理地图子界面返回的数据setReturnData,cityNumber=" + cityNumber);
				// cityNumber is written even when no division matched, in which case null is set.
				iDataModel.setValue("city", cityNumber);
				iDataModel.setValue("mapaddress", address);
				// The same address goes to both fields, so the map control and the stored address
				// stay equal.
				iDataModel.setValue("businessaddress", address);
			}
		}
	}

	/**
	 * 根据城市名称获取主数据中对应的城市或者县编号
	 *
	 * @param city 城市名称
	 * @return 城市编号，未找到时为null
	 */
	private Integer getCityNumber(String city) {
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("bd_admindivision");
		Integer cityNumber = null;
		// The name is cleaned in three steps: remove the localized "市" text, then run
		// handleFiledValue, then look up bd_admindivision by exact name. For example, "杭州市"
		// becomes "杭州", and the query is name = "杭州". An empty name skips the query and returns
		// null.
		if (city.contains(ResManager.loadKDString("市",  "HRMapOperationPlugin_1",  "hrmp-hbp-formplugin",  new Object[0])))
		{
			city = HRStringUtils.replace(city, ResManager.loadKDString("市",  "HRMapOperationPlugin_1",  "hrmp-hbp-formplugin",  new Object[0]), "");
		}
		city = this.handleFiledValue(city);
		if (!HRStringUtils.isEmpty(city)) {
			QFilter filter = new QFilter("name", "=", city);
            QFilter[] filters = {filter};
			logger.info("getCityNumber,city="+ city + ",filter=" + SerializationUtils.toJsonString(filter));
			DynamicObject queryResult = serviceHelper.queryOne(filters);
			if (null != queryResult) {
				// The first matching division's number field is read as an int.
				cityNumber = queryResult.getInt("number");
			}
		}
		

		return cityNumber;
	}

	/**
	 * 处理可见字段值，可见字段返回的数据是：表达式 = 字段值 格式
	 *
	 * @param filedValue filedValue
	 * @return String
	 */
	private String handleFiledValue(String filedValue) {

		// Only the part after the first "=" is kept, with "}" removed and trimmed. Example: "{name
		// = Hangzhou}" gives "Hangzhou". Text without "=", or with nothing before or after it, is
		// returned unchanged.
		if (filedValue.contains("=")) {
			String[] split = HRStringUtils.split(filedValue, "=");
			if (!ObjectUtils.isEmpty(split) && split.length > 1 && StringUtils.isNotBlank(split[1])) {
				filedValue = HRStringUtils.replace(split[1], "}", "").trim();
			}
		}
		return filedValue;
	}
}
