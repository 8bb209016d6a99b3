/*
 * Bill edit plugin that, before the platform's data permission check, passes the admin-org field,
 * the empgrp field and the enable flag from its hooks to HRPermCheckTool, along with the event and
 * current model. By default both fields are null and admin-org filtering is on; subclasses
 * override the hooks to choose fields.
 */
package kd.hr.hbp.formplugin.web;

import kd.bos.form.events.BeforeDoCheckDataPermissionArgs;
import kd.hr.hbp.formplugin.web.util.perm.HRPermCheckTool;

/**
 * HR核心基础单据插件，校验编辑数据权限
 */
public class HRPermBaseBillEdit extends HRCoreBaseBillEdit {

    public void beforeCheckDataPermission(BeforeDoCheckDataPermissionArgs args) {
        HRPermCheckTool.checkEditDataPermission(this.getAdminOrgFilterField(), this.getEmpgrpFilterField(), args, getModel(), this.isAdminOrgFilterEnable());
    }

    /**
     * 获取需要校验的行政组织字段;
     *
     * @return 业务实体需要过滤的行政组织字段；
     */
    protected String getAdminOrgFilterField() {
        return null;
    }

    /**
     * 获取需要校验的人员信息字段;
     *
     * @return 业务实体需要过滤的人员信息字段；
     */
    protected String getEmpgrpFilterField() {
        return null;
    }

    /**
     * 是否对行政组织字段进行过滤;
     *
     * @return true，过滤，false不过滤
     */
    protected boolean isAdminOrgFilterEnable() {
        return true;
    }

}
