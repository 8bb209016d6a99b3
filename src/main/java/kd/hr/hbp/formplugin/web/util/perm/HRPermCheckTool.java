/*
 * Runs data-permission checks for an HR form operation before the platform's own check. It
 * compares the administrative organization and employee group referenced by the data with the id
 * sets a remote permission service grants the current user for the operation's app, entity and
 * permission item. The edit check reads the ids from the form's data entity. The list check reads
 * them with one query over the selected rows, or over the focus row for a modify. Both take app
 * id, entity and permission item from the FormOperate that is the event source, and cancel on the
 * first unauthorized value with a localized message naming the operation and the form.
 */
package kd.hr.hbp.formplugin.web.util.perm;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeDoCheckDataPermissionArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.Modify;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

import org.apache.commons.lang3.StringUtils;

public class HRPermCheckTool {
	private static final Log LOGGER = LogFactory.getLog(HRPermCheckTool.class);

	/**
	 * Option variables that carry the business app: the first holds an app id directly, the second
	 * an app number that must be resolved to an id; the first wins when both are present.
	 */
	private static final String KEY_CURR_BIZAPPID = "currbizappid";
	private static final String KEY_SPECIAL_CURR_BIZAPPID = "specialdataperm_currentappid";

	/**
	 * 判断前端提交的单据数据中设置的行政组织和人员组是否有在权限方案中。
	 *
	 * @param adminOrgFieldName    行政组织字段名称
	 * @param empgrpFieldName 人员组字段名称
	 * @param args            仅需传参
	 * @param model           视图中维护的单据数据对象
	 */
	public static void checkEditDataPermission(String adminOrgFieldName, String empgrpFieldName,
											   BeforeDoCheckDataPermissionArgs args, IDataModel model, Boolean isAdminOrgEnabled) {

		// A null or empty field name turns that dimension off; with both off there is nothing to
		// check.
		Boolean isCheckAdminOrg = HRStringUtils.isNotEmpty(adminOrgFieldName);
		Boolean isCheckEmpgrp = HRStringUtils.isNotEmpty(empgrpFieldName);

		if (!isCheckAdminOrg && !isCheckEmpgrp) {
			return;
		}

		Long userId = Long.valueOf(RequestContext.get().getUserId());
		// 0 stands for "no value": getDynamicObjectFieldId returns 0 for an unset field, and a
		// dimension left at 0 is not checked.
		Long adminOrgId = 0L;
		Long empgrpId = 0L;
		if (isCheckAdminOrg) {
			adminOrgId = HRPermUtil.getDynamicObjectFieldId(model.getDataEntity(), adminOrgFieldName);
		}
		if (isCheckEmpgrp) {
			empgrpId = HRPermUtil.getDynamicObjectFieldId(model.getDataEntity(), empgrpFieldName);
		}

		// If the form has neither an org nor a group set, the operation proceeds without calling
		// the service.
		if (Objects.equals(adminOrgId, 0L) && Objects.equals(empgrpId, 0L)) {
			return;
		}

		String appId = getAppIdFromPermArgs(args);
		String entityNumber = getEntityIdFromPermArgs(args);
		String permItemId = getPermItemFromPermArgs(args);

		// Missing context is logged and the check is skipped, so the operation is not cancelled.
		if (HRStringUtils.isEmpty(entityNumber) || HRStringUtils.isEmpty(appId) || HRStringUtils.isEmpty(permItemId)) {
			LOGGER.error(String.format("无法获取entityNumber,appId或permItemId,entityNumber[%s],appId[%s],permItemId[%s]",
					entityNumber, appId, permItemId));
			return;
		}

		// The org check runs first; when it fails, the group check is never reached, and the tip
		// is the same whichever dimension failed.
		if (!Objects.equals(adminOrgId, 0L)) {
			// hbss
			Set<Long> authedOrgSet = (Set<Long>) HRMServiceHelper.invokeHRMPService("hbss",
					"IHBSSPermService", "getAdminOrgSetByPermItem",
					new Object[]{userId, appId, entityNumber, permItemId, isAdminOrgEnabled});
			// The service returns the org ids granted for this permission item; isAdminOrgEnabled
			// is passed to it unchanged.
			if (!authedOrgSet.contains(adminOrgId)) {
				// Setting skip to false keeps the platform's own data-permission check in force;
				// cancel plus a message stops the operation and shows the tip.
				args.setSkipCheckDataPermission(false);
				args.setCancel(true);
				String noAuthTip = getNoDataPermTip(args);
				args.setCancelMessage(noAuthTip);
				return;
			}
		}

		// The group set is requested without the enabled flag, and a miss is handled the same way
		// as for orgs.
		if (!Objects.equals(empgrpId, 0L)) {
			// hbss
			Set<Long> authedEmpGroupSet = (Set<Long>) HRMServiceHelper.invokeHRMPService(
					"hbss", "IHBSSPermService", "getEmpgrpSetByPermItem",
					new Object[]{userId, appId, entityNumber, permItemId});
			if (!authedEmpGroupSet.contains(empgrpId)) {
				args.setSkipCheckDataPermission(false);
				args.setCancel(true);
				String noAuthTip = getNoDataPermTip(args);
				args.setCancelMessage(noAuthTip);
				return;
			}
		}
	}

	/**
	 * 判断列表选中的数据是否有权限，如果在权限配置的权限方案中存在没有的数据，会取消操作。
	 *
	 * @param adminOrgFieldName    行政组织字段名称
	 * @param empgrpFieldName 人员组字段名称
	 * @param args            仅需传参
	 */
	public static void checkListDataPermission(String adminOrgFieldName, String empgrpFieldName,
											   BeforeDoCheckDataPermissionArgs args, Boolean isAdminOrgEnabled) {

		Boolean isCheckAdminOrg = HRStringUtils.isNotEmpty(adminOrgFieldName);
		Boolean isCheckEmpgrp = HRStringUtils.isNotEmpty(empgrpFieldName);

		if (!isCheckAdminOrg && !isCheckEmpgrp) {
			return;
		}
		Long userId = Long.valueOf(RequestContext.get().getUserId());
		// Starts empty so the modify branch can add the single focus row; for other operations it
		// is replaced by the event's selection, which may be null.
		ListSelectedRowCollection listSelectedData = new ListSelectedRowCollection();
		if (args.getSource() instanceof Modify) {// 修改操作取列表焦点行判断权限
			Modify oper = (Modify) args.getSource();
			listSelectedData.add(oper.getListFocusRow());
		} else {
			listSelectedData = args.getListSelectedData();
		}
		String appId = getAppIdFromPermArgs(args);
		String entityNumber = getEntityIdFromPermArgs(args);
		String permItemId = getPermItemFromPermArgs(args);

		// An empty selection or missing context skips the check silently, unlike the edit path,
		// which logs it.
		if (Objects.isNull(listSelectedData) || listSelectedData.size() == 0
				|| HRStringUtils.isEmpty(entityNumber)
				|| HRStringUtils.isEmpty(appId)
				|| HRStringUtils.isEmpty(permItemId)) {
			return;
		}
		// Rows without a primary key are dropped; if none remain there is nothing to query.
		List<Object> selectedIdList = Lists.newArrayListWithExpectedSize(listSelectedData.size());
		for (ListSelectedRow row : listSelectedData) {
			Object primaryKeyValue = row.getPrimaryKeyValue();
			if (Objects.nonNull(primaryKeyValue)) {
				selectedIdList.add(primaryKeyValue);
			}
		}
		if (selectedIdList.isEmpty()) {
			return;
		}
		// Fetches only the one or two needed fields for all selected ids in one query; for
		// example, field names org and grp give the select string "org,grp".
		HRBaseServiceHelper helper = new HRBaseServiceHelper(entityNumber);
		List<String> selectPropertyList = new ArrayList<>(2);
		if (isCheckAdminOrg) {
			selectPropertyList.add(adminOrgFieldName);
		}
		if (isCheckEmpgrp) {
			selectPropertyList.add(empgrpFieldName);
		}
		String selectPropertyStr = StringUtils.join(selectPropertyList, ",");
		DynamicObject[] items = helper.queryOriginalArray(selectPropertyStr,
				new QFilter("id", "in", selectedIdList).toArray());

		if (isCheckAdminOrg) {
			// Distinct org ids across the selected rows; three rows in the same org produce one
			// entry.
			Set<Long> selectedOrg = Sets.newHashSetWithExpectedSize(items.length);
			for (DynamicObject dyno : items) {
				selectedOrg.add(dyno.getLong(adminOrgFieldName));
			}
			// An empty field reads 0, which is unset as on the edit form and not checked.
			selectedOrg.remove(0L);
			// hbss
			Set<Long> authedOrgSet = (Set<Long>) HRMServiceHelper.invokeHRMPService("hbss",
					"IHBSSPermService", "getAdminOrgSetByPermItem",
					new Object[]{userId, appId, entityNumber, permItemId, isAdminOrgEnabled});
			// Sets.difference is a view of the selected ids absent from the granted set; selected
			// {10, 20} and granted {10, 30} leave {20}, which cancels the operation.
			Set<Long> nonAuthedOrg = Sets.difference(selectedOrg, authedOrgSet);
			if (!nonAuthedOrg.isEmpty()) {
				args.setSkipCheckDataPermission(false);
				args.setCancel(true);
				String noAuthTip = getNoDataPermTip(args);
				args.setCancelMessage(noAuthTip);
				return;
			}
		}

		// Reached only when the org check passed or was off; group ids are collected and 0 is
		// dropped the same way as for orgs.
		if (isCheckEmpgrp) {
			Set<Long> selectedEmpGroup = Sets.newHashSetWithExpectedSize(items.length);
			for (DynamicObject dyno : items) {
				selectedEmpGroup.add(dyno.getLong(empgrpFieldName));
			}
			selectedEmpGroup.remove(0L);

			// hbss
			Set<Long> authedEmpGroupSet = (Set<Long>) HRMServiceHelper.invokeHRMPService(
					"hbss", "IHBSSPermService", "getEmpgrpSetByPermItem",
					new Object[]{userId, appId, entityNumber, permItemId});
			Set<Long> nonAuthedEmpGroup = Sets.difference(selectedEmpGroup, authedEmpGroupSet);

			if (!nonAuthedEmpGroup.isEmpty()) {
				args.setSkipCheckDataPermission(false);
				args.setCancel(true);
				String noAuthTip = getNoDataPermTip(args);
				args.setCancelMessage(noAuthTip);
				return;
			}
		}
	}

	/**
	 * 获取权限参数中的应用id
	 */
	private static String getAppIdFromPermArgs(BeforeDoCheckDataPermissionArgs args) {
		String appId = null;
		OperateOption option = null;
		Object source = args.getSource();
		// Returns null for a source that is not a FormOperate, or when neither option variable is
		// present.
		if (!(source instanceof FormOperate)) {
			return null;
		}
		FormOperate operate = (FormOperate) args.getSource();
		option = operate.getOption();
		if (option.containsVariable(KEY_CURR_BIZAPPID)) {
			// 支持业务应用
			appId = option.getVariableValue(KEY_CURR_BIZAPPID);
		} else if (option.containsVariable(KEY_SPECIAL_CURR_BIZAPPID)) {
			// 由应用编码转换为应用id
			String appNumber = option.getVariableValue(KEY_SPECIAL_CURR_BIZAPPID);
			if (HRStringUtils.isEmpty(appNumber)) {
				return null;
			}
			// An app number the metadata cache does not know leaves appId null.
			AppInfo appInfo = AppMetadataCache.getAppInfo(appNumber);
			if (appInfo != null) {
				appId = appInfo.getId();
			}
		}
		return appId;
	}

	/**
	 * 获取权限参数中的实体标识
	 */
	private static String getEntityIdFromPermArgs(BeforeDoCheckDataPermissionArgs args) {
		Object source = args.getSource();
		if (!(source instanceof FormOperate)) {
			return null;
		}
		FormOperate operate = (FormOperate) source;
		String permissionEntityId = operate.getPermissionEntityId();
		// Falls back to the operation's entity id when no permission entity id is set.
		if (HRStringUtils.isEmpty(permissionEntityId)) {
			permissionEntityId = operate.getEntityId();
		}
		return permissionEntityId;
	}

	/**
	 * 获取权限参数中的权限项
	 */
	public static String getPermItemFromPermArgs(BeforeDoCheckDataPermissionArgs args) {
		Object source = args.getSource();
		if (!(source instanceof FormOperate)) {
			return null;
		}
		FormOperate operate = (FormOperate) source;
		return operate.getPermissionItemId();
	}

	/**
	 * 获取当前操作的国际化名称
	 */
	private static String getLocaleOperateName(BeforeDoCheckDataPermissionArgs args) {
		Object source = args.getSource();
		if (!(source instanceof FormOperate)) {
			// An empty string keeps the tip formattable, with a blank placeholder, when the source
			// is not a FormOperate.
			return "";
		}
		FormOperate operate = (FormOperate) source;
		return operate.getOperateName().toString();
	}

	/**
	 * 获取当前打开的视图的表单名称
	 */
	private static String getFormName(BeforeDoCheckDataPermissionArgs args) {
		Object source = args.getSource();
		if (!(source instanceof FormOperate)) {
			return "";
		}
		FormOperate operate = (FormOperate) source;
		// The form name comes from the show parameter of the view the operation runs in.
		FormShowParameter showParameter = operate.getView().getFormShowParameter();

		String formId = showParameter.getFormId();
		if (showParameter instanceof ListShowParameter) { // 列表形态表单需要取实体标识的名字
			ListShowParameter listParameter = (ListShowParameter) showParameter;
			formId = listParameter.getBillFormId();
		}
		// The caption of the resolved form is read from the form metadata cache and rendered as a
		// string.
		LocaleString formName = FormMetadataCache.getFormConfig(formId).getCaption();
		return formName.toString();
	}

	/**
	 * 获取数据权限不通过的提示
	 */
	private static String getNoDataPermTip(BeforeDoCheckDataPermissionArgs args) {
		String operateName = getLocaleOperateName(args);// 操作名
		String formName = getFormName(args);// 表单名
		// The resource key loads a localized format with two %s placeholders, filled in order with
		// the operation name and then the form name.
		String noAuthTipFormat = ResManager.loadKDString("很抱歉！您没有[%s][%s]的数据权限，请联系管理员！", "HRPermCheckTool_0",
				"hrmp-hbp-formplugin", new Object[0]);
		return String.format(noAuthTipFormat, operateName, formName);
	}
}
