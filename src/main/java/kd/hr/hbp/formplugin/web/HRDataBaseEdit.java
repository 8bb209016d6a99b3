/*
 * Base edit plugin for HR base data that adds nothing to AbstractBasePlugIn.
 */
package kd.hr.hbp.formplugin.web;

import kd.bos.base.AbstractBasePlugIn;

/**
 * HR基础资料编辑界面默认插件
 */
public class HRDataBaseEdit extends AbstractBasePlugIn {

    public HRDataBaseEdit() {
        super();
    }

}
