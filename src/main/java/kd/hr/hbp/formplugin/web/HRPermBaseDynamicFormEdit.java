/*
 * Dynamic form plugin that, before the data permission check, passes the hook-supplied admin-org
 * field, empgrp field and enable flag to HRPermCheckTool. Both fields default to null, with
 * admin-org filtering on.
 */
package kd.hr.hbp.formplugin.web;

import kd.bos.form.events.BeforeDoCheckDataPermissionArgs;
import kd.hr.hbp.formplugin.web.util.perm.HRPermCheckTool;

public class HRPermBaseDynamicFormEdit extends HRDynamicFormBasePlugin {
    public void beforeCheckDataPermission(BeforeDoCheckDataPermissionArgs args) {
        HRPermCheckTool.checkEditDataPermission(this.getAdminOrgFilterField(), this.getEmpgrpFilterField(), args, getModel(), this.isAdminOrgFilterEnable());
    }

    /**
     * 获取行政组织权限过滤字段
     */
    protected String getAdminOrgFilterField() {
        return null;
    }

    /**
     * 获取人员范围权限过滤字段
     */
    protected String getEmpgrpFilterField() {
        return null;
    }

    /**
     * 是否启用行政组织权限字段过滤
     */
    protected boolean isAdminOrgFilterEnable() {
        return true;
    }
}
