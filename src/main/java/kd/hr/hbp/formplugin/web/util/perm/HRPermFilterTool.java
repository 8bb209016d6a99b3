package kd.hr.hbp.formplugin.web.util.perm;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.HRFilterFieldInfo;
import kd.hr.hbp.common.model.HRFilterFieldItemInfo;
import kd.hr.hbp.common.util.HRStringUtils;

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
        QFilter result = null;
        if (hrFilterFieldInfo == null || hrFilterFieldInfo.getFilterFieldItemInfoList() == null) {
            return result;
        }
        for (HRFilterFieldItemInfo itemInfo : hrFilterFieldInfo.getFilterFieldItemInfoList()) {
            QFilter filter;
            if (HRStringUtils.equals(itemInfo.getFilterType(), "adminorg")) {
                Long userId = Long.valueOf(RequestContext.get().getUserId());
                Object orgIds = HRMServiceHelper.invokeHRMPService("hbss", "IHBSSPermService",
                        "getAdminOrgSetByPermItem",
                        new Object[] {userId, appId, permEntityId, permItemId, isAdminOrgFilterEnable, isF7});
                filter = new QFilter(itemInfo.getFilterPropName(), "in", orgIds);
            } else {
                filter = itemInfo.getFilter();
            }
            if (filter != null) {
                result = result == null ? filter : result.and(filter);
            }
        }
        return result;
    }
}
