/*
 * Parses an Excel sheet row by row as the reader streams it, turns each data row into a JSON
 * object keyed by entity type, and puts it on a blocking queue that the consumer for this url
 * reads. Row 0 holds a template name that is checked against the bill form's entity. Row 2 gives
 * column names, and row 3 joins with those names to build one ImportEntityMapping per
 * ImportEntity. Rows from 4 onward are data, so rows 2 and 3 must arrive before any data row. The
 * errorData flag is shared between setEntityMapping and putRowEntity, and progress is reported
 * about every 500 queued rows.
 */
package kd.hr.hbp.formplugin.web.imp;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.exception.KDBizException;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.form.plugin.impt.ImportContext;
import kd.bos.impt.ExcelReader;
import kd.bos.impt.SheetHandler;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;

import org.xml.sax.SAXException;

/**
 * SheetHandler用于解析Excel数据，并获得单据Id，Excel表头，Excel中真正的数据部分
 */
public class BatchImportSheetHandler extends SheetHandler {

    /**
     * Logs under the ExcelReader category, not under this class.
     */
    private static Log log = LogFactory.getLog(ExcelReader.class);

    private ImportContext conf;

    private String url;

    /**
     * addBillData waits up to 30 minutes on this queue when it is full.
     */
    private LinkedBlockingQueue<ImportBillData> dataQueue;

    /**
     * Row-2 cells keyed by column index; passed to ImportEntityMapping.create when row 3 arrives.
     */
    private Map<Integer, String> nameRow;

    /**
     * One mapping per ImportEntity in entitiesList order, filled at row 3; data rows loop over
     * these.
     */
    private List<ImportEntityMapping> entityMappings = Lists.newArrayList();

    private List<ImportEntity> entitiesList;

    /**
     * Last row where some entity held data; used as the start index of each queued ImportBillData.
     */
    private int startRowNum = 0;

    /**
     * End row of the last progress report; 0 means no report yet.
     */
    private int lastStartRowNum = 0;

    /**
     * Set when push reports errors for the current entity and reset after each entity, so one
     * entity's errors do not fail the next.
     */
    private boolean errorData = false;

    /**
     * Empty payload queued when the template check fails.
     */
    private JSONObject data = new JSONObject();

    private ImportLogger importLogger;

    /**
     * Last row handed to handleRow; endDocument uses null here to mean no row was read.
     */
    private SheetHandler.ParsedRow currentRow;

    public SheetHandler.ParsedRow getCurrentRow() {
        return currentRow;
    }

    public void setCurrentRow(SheetHandler.ParsedRow currentRow) {
        this.currentRow = currentRow;
    }

    public BatchImportSheetHandler(ImportContext conf, String url,
                                   LinkedBlockingQueue<ImportBillData> dataQueue) {
        this.conf = conf;
        this.url = url;
        this.dataQueue = dataQueue;
    }

    /**
     * Takes the queue and logger for this url from conf, so queued rows reach whoever reads that
     * url's queue.
     */
    public BatchImportSheetHandler(List<ImportEntity> entitiesList, ImportContext conf, String url) {
        this.conf = conf;
        this.url = url;
        this.entitiesList = entitiesList;
        this.dataQueue = this.conf.getDataQueue(this.url);
        this.importLogger = this.conf.getLogger(this.url);
    }

    @Override
    public void handleRow(SheetHandler.ParsedRow row) {
        currentRow = row;
        int currRowNum = row.getRowNum();
        importLogger.setRowIndex(currRowNum);
        // Rows 0, 2 and 3 are headers handled below; row 1 is ignored.
        if (currRowNum > 3) {
            JSONObject rowEntity = new JSONObject();
            setEntityMapping(row, currRowNum, rowEntity);
            // A row is queued only if at least one entity is non-empty and no error is logged for
            // this row number, including errors just logged by setEntityMapping. The range ends at
            // the row itself, so a saved row 7 does not cover a failed row 8.
            if (rowEntity.size() > 0 && !this.hasErrorLine(row)) {
                JSONObject rowObj = new JSONObject();
                rowObj.put("data", rowEntity);
                rowObj.put("rownum", currRowNum);
                // Any non-empty entity has already set startRowNum to this row, so for row 12 both
                // indices are 12.
                addBillData(new ImportBillData(rowObj, startRowNum, currRowNum));
            }
        } else if (currRowNum == 3) {
            // A missing row 2 leaves nameRow null when it is passed here.
            entitiesList.forEach(importEntity -> {
                MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(importEntity.getEntityName());
                entityMappings.add(ImportEntityMapping.create(mainEntityType, nameRow, row.getData()));
            });
        } else if (currRowNum == 2) {
            nameRow = row.getData();
        } else if (currRowNum == 0) {
            importLogger.setLastRowIndex(this.getRowCount());
            // An empty first row skips the template check, and later rows are still parsed.
            if (row.isEmpty()) {
                log.error(this.conf.getLogId() + "...莫名其妙读到的数据为空...先跳过");
                return;
            }
            String entityName = row.get(0);
            MainEntityType entityType = MetadataServiceHelper.getDataEntityType(this.conf.getBillFormId());
            this.validateName(currRowNum, entityName, entityType);
        }
    }

    /**
     * True only when the logger already holds an entry for this row number.
     */
    private boolean hasErrorLine(SheetHandler.ParsedRow row) {
        Set<Integer> errorExcelLineSet = this.importLogger.getLogCache().keySet();
        return !CollectionUtils.isEmpty(errorExcelLineSet) && errorExcelLineSet.contains(row.getRowNum());
    }

    /**
     * Throws when the first cell lacks " # " or the text after the first separator differs,
     * ignoring case, from the entity name. For a query entity, its main entity's name is compared
     * instead. For "A # bill # x", only "bill" is compared. Before throwing, it queues the empty
     * payload and marks this url resolved.
     */
    private void validateName(int currRowNum, String entityName, MainEntityType entityType) {
        if (entityType instanceof QueryEntityType) {
            QueryEntityType queryEntityType = (QueryEntityType) entityType;
            if (this.checkValiditeName(entityName)
                    || !queryEntityType.getMainEntityType().getName().equalsIgnoreCase(entityName.split(" # ", -1)[1])) {
                this.addBillData(new ImportBillData(data, this.startRowNum, currRowNum));
                this.conf.setResolveComplete(this.url);
                throw new KDBizException(
                        ResManager.loadKDString("数据模板与单据不匹配，引入失败！数据：", "BatchImportSheetHandler_0",
                                "hrmp-hbp-formplugin", new Object[0]) + entityName);
            }
        } else if (this.checkValiditeName(entityName)
                || !entityType.getName().equalsIgnoreCase(entityName.split(" # ", -1)[1])) {
            this.addBillData(new ImportBillData(data, this.startRowNum, currRowNum));
            this.conf.setResolveComplete(this.url);
            throw new KDBizException(
                    ResManager.loadKDString("数据模板与单据不匹配，引入失败！数据：", "BatchImportSheetHandler_0",
                            "hrmp-hbp-formplugin", new Object[0]) + entityName);
        }
    }

    /**
     * For each mapping, push fills entityData from the cells and returns error messages. Those
     * messages are logged against this row, which makes hasErrorLine true for it.
     */
    private void setEntityMapping(SheetHandler.ParsedRow row, int currRowNum, JSONObject rowEntity) {
        for (ImportEntityMapping importEntityMapping : this.entityMappings) {
            JSONObject entityData = new JSONObject();
            List<String> errMsg = importEntityMapping.push(row.getData(), entityData);
            if (!errMsg.isEmpty()) {
                // errorData is cleared after each entity: in putRowEntity, or below for an empty
                // entity.
                errorData = true;
                importLogger.log(currRowNum, String.join("; ", errMsg));
            }

            // An entity that isEntityEmpty reports as empty is dropped even if push found errors;
            // those errors stay logged.
            if (!importEntityMapping.isEntityEmpty(row.getData())) {
                putRowEntity(currRowNum, rowEntity, importEntityMapping, entityData);
                log.info(this.conf.getLogId() + "...引入解析Excel的第一条数据：" + JSON.toJSONString(row.getData()));
                startRowNum = currRowNum;
            } else {
                errorData = false;
            }
        }
    }

    /**
     * If errorData is set, counts a failure instead of storing the entity. Otherwise it pads
     * missing keys with null, adds the row number, and stores the entity under its type id.
     */
    private void putRowEntity(int currRowNum, JSONObject rowEntity, ImportEntityMapping importEntityMapping,
                              JSONObject entityData) {
        if (entityData != null) {
            if (errorData) {
                this.conf.getLogger(this.url).fail().tick();
            } else {
                initBlankValues(importEntityMapping, entityData);
                entityData.put("rownum", currRowNum);
                rowEntity.put(importEntityMapping.getEntityTypeId(), entityData);
            }
            errorData = false;
        }
    }

    /**
     * Returns true for an unusable name: null, or without the " # " separator.
     */
    private boolean checkValiditeName(String entityName) {
        return entityName == null || !entityName.contains(" # ");
    }

    private void initBlankValues(ImportEntityMapping mapping, JSONObject data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        this.fillBlankValues(mapping, data);
    }

    /**
     * Any Throwable, including the KDBizException thrown on timeout, is logged and rethrown as the
     * parse-thread error.
     */
    private void addBillData(ImportBillData billData) {
        try {
            if (!dataQueue.offer(billData, 30L, TimeUnit.MINUTES)) {
                throw new KDBizException(
                        ResManager.loadKDString("引入数据的缓存池异常。", "BatchImportSheetHandler_1", "hrmp-hbp-formplugin",
                                new Object[0]));
            }
        } catch (Throwable e) {
            log.error("解析线程异常。", e);
            throw new KDBizException(
                    ResManager.loadKDString("解析线程异常。", "BatchImportSheetHandler_2", "hrmp-hbp-formplugin",
                            new Object[0]));
        }
        // Reports progress for the first queued item, then whenever the end row is at least 500
        // past the last report; after a report at row 4, the next comes at row 504 or later.
        if (this.lastStartRowNum == 0 || billData.getEndIndex() - lastStartRowNum >= 500) {
            conf.feedbackProgress(0, conf.getLogger(this.url), null);
            lastStartRowNum = billData.getEndIndex();
        }
    }

    /**
     * Puts null for every mapped column key absent from data. It then recurses into each
     * sub-entry's array with that entry's mapping, so nested rows are padded the same way.
     */
    private void fillBlankValues(ImportEntityMapping mapping, JSONObject data) {
        if (data == null) {
            return;
        }
        for (String key : mapping.getCols().keySet()) {
            if (!data.containsKey(key)) {
                data.put(key, null);
            }
        }
        for (Map.Entry<String, ImportEntityMapping> subMapping : mapping.getEntries().entrySet()) {
            JSONArray rows = data.getJSONArray(subMapping.getKey());
            if (rows == null || rows.isEmpty()) {
                continue;
            }
            int size = rows.size();
            for (int i = 0; i < size; i++) {
                fillBlankValues(subMapping.getValue(), rows.getJSONObject(i));
            }
        }
    }

    @Override
    public void endDocument() throws SAXException {
        // Interrupt is set only when at least one row was read.
        this.setInterrupt(this.currentRow != null);
        if (this.currentRow != null) {
            int currRowNum = this.currentRow.getRowNum();
            this.conf.setResolveComplete(this.url);
            // Sends a final report only when none was sent yet or 500 rows have passed since the
            // last one.
            if (this.lastStartRowNum == 0 || currRowNum - this.lastStartRowNum >= 500) {
                this.conf.feedbackProgress(0, this.conf.getLogger(this.url), null);
            }
            log.info(this.conf.getLogId() + "...doAfterAllAnalysed..." + this.errorData + "..." + currRowNum);
        }
    }

}
