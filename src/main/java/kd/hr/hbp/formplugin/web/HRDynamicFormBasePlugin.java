package kd.hr.hbp.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * HR动态表单插件基类
 */
public class HRDynamicFormBasePlugin extends AbstractFormPlugin {
}
