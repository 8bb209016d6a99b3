package kd.hr.hbp.formplugin.web.imp;

import kd.bos.form.plugin.impt.BatchImportPlugin;

/**
 * The common batch import plug-in of the HR apps; HRBatchMultiEntityImportPlugin is its
 * multi-entity upgrade.
 */
public class HRBatchImportPlugin extends BatchImportPlugin {
}
