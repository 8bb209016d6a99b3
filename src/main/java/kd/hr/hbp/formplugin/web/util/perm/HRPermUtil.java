/*
 * Helpers for HR permission handling in form plugins: reading the id of a record referenced by a
 * data entity field, resolving an app number to an app id, and querying permission configuration
 * from a remote service. They also find the parent view of an F7 window with its entity and
 * permission item, and put custom parameters on admin-org F7 selections that set an
 * ignore-permission-filter flag and, in the list variants, a collection of org ids.
 */
package kd.hr.hbp.formplugin.web.util.perm;

import java.util.Collection;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

public class HRPermUtil {

	/**
	 * 获取对象字段（动态字段，基础字段）的id
	 *
	 * @param dataDyn     数据对象
	 * @param fieldName   字段名称
	 */
	public static Long getDynamicObjectFieldId(DynamicObject dataDyn, String fieldName) {

		// A base-data field yields a DynamicObject whose id is read; any other non-null value is
		// cast to Long; null gives 0, which callers treat as unset.
		Object obj = dataDyn.get(fieldName);
		if (obj == null) {
			return 0L;
		}

		Long objId = 0L;
		if (obj instanceof DynamicObject) {
			objId = ((DynamicObject) obj).getLong("id");
		} else if (obj != null) {
			objId = (Long) obj;
		}

		return objId;
	}

	/**
	 * 从showparam中获取appid
	 */
	public static String getAppIdFromShowParam(FormShowParameter showParameter) {
		// The show parameter's app id holds an app number here; an empty number or an unknown app
		// gives null.
		String appNumber = showParameter.getAppId();
		if (HRStringUtils.isEmpty(appNumber)) {
			return null;
		}
		AppInfo appInfo = AppMetadataCache.getAppInfo(appNumber);
		if (appInfo != null) {
			return appInfo.getId();
		}
		return null;
	}

	/**
	 * Returns the configuration map the remote permission service holds for the given form id.
	 */
	public static Map<String, Object> queryPermConfig(String formId) {
		return (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hbss",
				"IHBSSPermService", "queryPermConfig", new Object[]{formId});
	}

	public static String queryPermScheme() {
		// Reads the query entity number from the configuration stored under the fixed
		// scheme-select key; a missing key yields null.
		Map<String, Object> permConfig = queryPermConfig("PERM_SCHEME_SELECT");
		return (String) permConfig.get("queryentitynumber");
	}

	/**
	 * 获取不带插件的父视图
	 */
	public static IFormView getParentNoPlugin(IFormView curView) {
		// Looks the parent up by the parent page id recorded on the current view's show parameter,
		// without its plugins.
		return curView.getViewNoPlugin(curView.getFormShowParameter().getParentPageId());
	}

	public static String getF7ParentEntityId(IFormView curView) {
		IFormView parentView = getParentNoPlugin(curView);
		ListShowParameter parentListParameter = null;
		// A list parent yields the bill form it lists; any other parent yields its own form id.
		if (parentView.getFormShowParameter() instanceof ListShowParameter) {
			parentListParameter = (ListShowParameter) parentView.getFormShowParameter();
			return parentListParameter.getBillFormId();
		}
		return parentView.getFormShowParameter().getFormId();
	}

	public static String getF7ParentPermItemId(IFormView curView) {
		IFormView parentView = getParentNoPlugin(curView);
		// The permission item is read from the parent's show parameter, not from the F7 view
		// itself.
		return parentView.getFormShowParameter().getPermissionItemId();
	}

	public static void setAdminOrgF7IgnorePerm(BeforeFilterF7SelectEvent arg) {
		arg.addCustomParam("ignoreF7PermFilter", Boolean.TRUE);
	}

	/**
	 * Sets the ignore flag together with the org id collection under a second key.
	 */
	public static void setAdminOrgF7CustomPermList(BeforeFilterF7SelectEvent arg, Collection<Long> adminOrgs) {
		arg.addCustomParam("ignoreF7PermFilter", Boolean.TRUE);
		arg.addCustomParam("customF7PermOrgIds", adminOrgs);
	}

	/**
	 * The BeforeF7SelectEvent overloads write the same keys onto the F7 form's show parameter
	 * instead of onto the event.
	 */
	public static void setAdminOrgF7IgnorePerm(BeforeF7SelectEvent arg) {
		arg.getFormShowParameter().setCustomParam("ignoreF7PermFilter", Boolean.TRUE);
	}

	public static void setAdminOrgF7CustomPermList(BeforeF7SelectEvent arg, Collection<Long> adminOrgs) {
		arg.getFormShowParameter().setCustomParam("ignoreF7PermFilter", Boolean.TRUE);
		arg.getFormShowParameter().setCustomParam("customF7PermOrgIds", adminOrgs);
	}
}
