/*
 * Checks edit data permission using settings read per form id from a permission configuration, not
 * from subclass hooks. The check is skipped in three cases: the permission scheme is "2", the
 * current user is a super user, or the configured filterscope is "2". Otherwise the configured
 * admin-org field, empgrp field and enable flag go to the same HRPermCheckTool call the hook-based
 * plugins use.
 */
package kd.hr.hbp.formplugin.web;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.form.events.BeforeDoCheckDataPermissionArgs;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.util.perm.HRPermCheckTool;
import kd.hr.hbp.formplugin.web.util.perm.HRPermUtil;

/**
 * HR核心基础信息插件，按权限配置校验编辑数据权限
 */
public class HRPermCommonEdit extends HRDataBaseEdit {

    public void beforeCheckDataPermission(BeforeDoCheckDataPermissionArgs args) {
        String scheme = HRPermUtil.queryPermScheme();
        // 权限方案为2时不在此校验
        if (HRStringUtils.equals(scheme, "2")) {
            return;
        }
        // The super-user lookup runs only after the scheme check, so scheme "2" returns without
        // querying the user.
        Long userId = Long.valueOf(RequestContext.get().getUserId());
        boolean isSuper = PermissionServiceHelper.isSuperUser(userId);

        if (isSuper) {
            return;
        } else {
            //设置获取字段数据权限范围
            Map<String, Object> permConfig =
                    HRPermUtil.queryPermConfig(getView().getFormShowParameter().getFormId());
            // All four settings are read from one map keyed by the current form id;
            // isadminorgfilterenabled is unboxed into a primitive boolean.
            String adminOrgFilterField = (String) permConfig.get("adminorgfilterfield");
            String empgrpFilterField = (String) permConfig.get("empgrpfilterfield");
            boolean isAdminOrgEnabled = (Boolean) permConfig.get("isadminorgfilterenabled");
            String filterScope = (String) permConfig.get("filterscope");
            // 过滤范围为2时不在此校验
            if (HRStringUtils.equals(filterScope, "2")) {
                return;
            } else {
                HRPermCheckTool.checkEditDataPermission(
                        adminOrgFilterField, empgrpFilterField, args, getModel(), isAdminOrgEnabled);
            }
        }
    }
}
