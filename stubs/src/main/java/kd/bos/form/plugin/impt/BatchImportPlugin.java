// Stand-in of the platform: the batch import plug-in base and the host's run of an import.
package kd.bos.form.plugin.impt;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.data.ImportLogHelper;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.impt.ExcelReader;
import kd.bos.impt.SheetHandler;
import kd.bos.orm.ORM;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.servicehelper.MetadataServiceHelper;

public class BatchImportPlugin {

    public static final int BATCH_SIZE = 500;

    protected ImportContext ctx;

    /**
     * The host's run of an import: the default import type unless the user chose one, then
     * resolveExcel to its end, then importData.
     */
    public void run(ImportContext ctx) throws Throwable {
        this.ctx = ctx;
        ctx.getOption().putIfAbsent("importtype", getDefaultImportType());
        resolveExcel();
        importData();
    }

    public String getBillFormId() {
        return ctx.getBillFormId();
    }

    public String getDefaultImportType() {
        return "new";
    }

    /**
     * The plain import's reading: row 2 holds the field names, row 3 the titles, data from row
     * 4; each data row is queued as {field: text} over its own row number.
     */
    protected void resolveExcel() {
        for (String url : ctx.getAllUrls()) {
            ImportLogger logger = ctx.getLogger(url);
            try (InputStream in = FileServiceFactory.getAttachmentFileService().getInputStream(url)) {
                new ExcelReader().read(in, new PlainSheetHandler(url, logger));
            } catch (Exception e) {
                Throwable cause = e.getCause() == null ? e : e.getCause();
                logger.log(0, cause.getMessage());
            }
            ctx.setResolveComplete(url);
        }
    }

    /** The plain import: each file's rows handed to save in batches, then the summary. */
    protected void importData() throws Throwable {
        int total = 0;
        int failed = 0;
        for (String url : ctx.getAllUrls()) {
            ImportLogger logger = ctx.getLogger(url);
            List<ImportBillData> rows = new ArrayList<>();
            ctx.getDataQueue(url).drainTo(rows);
            rows.removeIf(ImportBillData::isEmpty);
            for (int i = 0; i < rows.size(); i += BATCH_SIZE) {
                save(rows.subList(i, Math.min(rows.size(), i + BATCH_SIZE)), logger);
            }
            logger.setFailed(logger.getLogCache().size());
            logger.setTotal(logger.getFailed() + logger.getDelRows().size());
            total += logger.getTotal();
            failed += logger.getFailed();
        }
        Map<String, Object> info = new HashMap<>();
        info.put("complete", true);
        info.put("info", ctx.getUrlLoggers());
        ImportLogHelper.logAll(ctx.getLogId(), JSON.toJSONString(info), total, failed);
        ctx.feedbackProgress(100, null, null);
    }

    /** Stores each row as an object of the bill form's entity through the save operation. */
    protected ApiResult save(List<ImportBillData> rows, ImportLogger logger) {
        MainEntityType type = MetadataServiceHelper.getDataEntityType(getBillFormId());
        Map<Long, ImportBillData> byId = new HashMap<>();
        DynamicObject[] objs = new DynamicObject[rows.size()];
        for (int i = 0; i < objs.length; i++) {
            ImportBillData row = rows.get(i);
            DynamicObject obj = (DynamicObject) type.createInstance();
            for (IDataEntityProperty prop : type.getProperties()) {
                if (row.getData().containsKey(prop.getName())) {
                    obj.set(prop.getName(), row.getData().get(prop.getName()));
                }
            }
            long id = ORM.create().genLongId(type.getName());
            obj.set(type.getPrimaryKey().getName(), id);
            byId.put(id, row);
            objs[i] = obj;
        }
        OperationResult result = new OperationServiceImpl().localInvokeOperation("save", objs, OperateOption.create());
        for (Object pk : result.getSuccessPkIds()) {
            ImportBillData row = byId.get(Long.valueOf(String.valueOf(pk)));
            logger.getDelRows().add(new int[]{row.getStartIndex(), row.getEndIndex()});
        }
        for (IOperateInfo info : result.getAllErrorOrValidateInfo()) {
            ImportBillData row = byId.get(Long.valueOf(String.valueOf(info.getPkValue())));
            logger.log(row == null ? 0 : row.getStartIndex(), info.getMessage());
        }
        return new ApiResult(result.getAllErrorOrValidateInfo().isEmpty(), null);
    }

    private class PlainSheetHandler extends SheetHandler {
        private final String url;
        private final ImportLogger logger;
        private Map<Integer, String> names = new HashMap<>();

        PlainSheetHandler(String url, ImportLogger logger) {
            this.url = url;
            this.logger = logger;
        }

        @Override
        public void handleRow(ParsedRow row) {
            logger.setRowIndex(row.getRowNum());
            if (row.getRowNum() == 0) {
                logger.setLastRowIndex(getRowCount());
            } else if (row.getRowNum() == 2) {
                names = row.getData();
            } else if (row.getRowNum() > 3 && !row.isEmpty()) {
                JSONObject data = new JSONObject();
                for (Map.Entry<Integer, String> cell : row.getData().entrySet()) {
                    String name = names.get(cell.getKey());
                    if (name != null) {
                        data.put(name, cell.getValue());
                    }
                }
                ctx.getDataQueue(url).add(new ImportBillData(data, row.getRowNum(), row.getRowNum()));
            }
        }

        @Override
        public void endDocument() {
            setInterrupt(true);
        }
    }
}
