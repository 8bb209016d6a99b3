/*
 * A batch import plugin that stamps a batch number on every row before the standard save and
 * defaults the import type to "overridenew". The number is read from the "hbp" app cache under the
 * global session id plus the form id, and is then removed from the cache.
 */
package kd.hr.hbp.formplugin.web.imp;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hbp.common.util.HRStringUtils;

public class HRinitImportPlugin extends BatchImportPlugin {
    /**
     * Kept across saves by this instance; if it is still empty, the cache is read again on the
     * next save.
     */
    private String batchNo = null;

    @Override
    protected ApiResult save(List<ImportBillData> rowdatas, ImportLogger logger) {
        initImportAddBatchNo(rowdatas, logger);
        return super.save(rowdatas, logger);
    }

    private void initImportAddBatchNo(List<ImportBillData> rowdatas, ImportLogger logger) {
        if (HRStringUtils.isEmpty(batchNo)) {
            // 获取当前引入批次
            String cacheKey = RequestContext.get().getGlobalSessionId() + getBillFormId();
            IHRAppCache appCache = HRAppCache.get("hbp");
            batchNo = appCache.get(cacheKey, String.class);
            appCache.remove(cacheKey);
        }
        // 数据映射前，给批次赋上值
        for (ImportBillData importBillData : rowdatas) {
            JSONObject data = importBillData.getData();
            data.put("batchid", batchNo);
        }
    }

    @Override
    public String getDefaultImportType() {
        return "overridenew";
    }
}
