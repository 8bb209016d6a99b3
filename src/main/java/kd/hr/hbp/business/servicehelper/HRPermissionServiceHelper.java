/*
 * Finds the organization ids that the request's current user may use on an entity within an app.
 * The app is given either by number, resolved to an id through AppMetadataCache, or directly by
 * id.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 当前用户有权限的组织
 */
public class HRPermissionServiceHelper {

    /**
     * 当前用户在该应用（应用编码）该实体上有权限的主组织id；应用编码不存在时为空
     */
    public static List<Long> getMainOrgIds(String entityName, String appNumber) {
        AppInfo appInfo = AppMetadataCache.getAppInfo(appNumber);
        if (appInfo == null) {
            return new ArrayList<>();
        }
        return getPermHROrgs(appInfo.getId(), entityName);
    }

    /**
     * 当前用户在该应用（应用id）该实体上有权限的业务组织id
     */
    public static List<Long> getPermHROrgs(String appId, String entityName) {
        // The context holds the user id as text; text that is not a number makes parseLong throw
        // NumberFormatException.
        long userId = Long.parseLong(RequestContext.get().getUserId());
        return PermissionServiceHelper.getPermOrgs(userId, appId, entityName);
    }
}
