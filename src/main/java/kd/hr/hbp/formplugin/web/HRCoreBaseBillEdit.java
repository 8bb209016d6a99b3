package kd.hr.hbp.formplugin.web;

import kd.bos.bill.AbstractBillPlugIn;

/**
 * 核心人力云标准单据编辑页面插件
 */
public class HRCoreBaseBillEdit extends AbstractBillPlugIn {
}
