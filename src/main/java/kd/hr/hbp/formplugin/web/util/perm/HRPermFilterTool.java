/*
 * Builds the same combined list filter as HRCommonFilterTool, but takes the adminorg organizations
 * from the hbss app's IHBSSPermService for a given permission item.
 */
package kd.hr.hbp.formplugin.web.util.perm;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.HRFilterFieldInfo;
import kd.hr.hbp.formplugin.web.util.HRCommonFilterTool;

/**
 * 按权限项拼接列表过滤条件
 */
public class HRPermFilterTool {

	/**
	 * 每个过滤项一个条件，全部取交集；没有过滤项时返回null
	 * adminorg：字段限定在该权限项授权的行政组织内；hrbu、custom：过滤项自带的条件
	 */
	public static QFilter assembleQFilterInfo(HRFilterFieldInfo hrFilterFieldInfo, String appId, String permEntityId,
			String permItemId, boolean isAdminOrgFilterEnable, Boolean isF7) {
		// The boolean flag is boxed into the argument array, and HRMServiceHelper still matches it
		// to a primitive parameter. A null isF7 fits only a reference parameter.
		return HRCommonFilterTool.assembleQFilterInfo(hrFilterFieldInfo, userId -> HRMServiceHelper.invokeHRMPService(
				"hbss", "IHBSSPermService", "getAdminOrgSetByPermItem",
				new Object[] {userId, appId, permEntityId, permItemId, isAdminOrgFilterEnable, isF7}));
	}
}
