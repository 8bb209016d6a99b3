/*
 * Streams the rows of an imported Excel sheet, turns each data row into a JSON bill record with
 * one object per configured entity, and hands the records to a blocking queue for another
 * consumer. handleRow runs once per row: row 0 is checked against the configured entity type, row
 * 2 builds one ImportEntityMapping per entity from the header names, and rows after 2 are pushed
 * through those mappings. Per-path state in ImportConfig (row logger, data queue, completion flag)
 * ties this handler to its file path. endDocument marks the path complete and sends a final
 * progress report unless one was just sent.
 */
package kd.hr.hbp.formplugin.web.imp;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.exception.KDBizException;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.form.plugin.impt.ImportConfig;
import kd.bos.impt.ExcelReader;
import kd.bos.impt.SheetHandler;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.MetadataServiceHelper;

import org.xml.sax.SAXException;

public class ImportSheetHandler extends SheetHandler {

    private static Log log = LogFactory.getLog(ExcelReader.class);

    private ImportConfig conf;

    private String url;

    private LinkedBlockingQueue<ImportBillData> dataQueue;

    /**
     * Column index to field name, taken from row 2 and used only to build the mappings.
     */
    private Map<Integer, String> nameRow;

    /**
     * Filled at row 2 with one mapping per entry of entitiesList, in that order; data rows are
     * pushed through every mapping, so rows arriving before row 2 produce nothing.
     */
    private List<ImportEntityMapping> entityMappings = Lists.newArrayList();

    /**
     * Set only by the second constructor.
     */
    private List<ImportEntity> entitiesList;
    /**
     * Row number of the last data row pushed through a mapping; addBillData uses it as the
     * record's start index.
     */
    private int startRowNum = 0;

    /**
     * End index of the record that last triggered a progress report; 0 means no report has been
     * sent yet.
     */
    private int lastStartRowNum = 0;

    /**
     * Set when a mapping reports errors for the current row and cleared once that row's entity is
     * handled.
     */
    private boolean errorData = false;

    /**
     * Empty JSON sent as the record body when the template check fails, so one record is queued
     * before the exception.
     */
    private JSONObject data = new JSONObject();
    /**
     * Last row given to handleRow; endDocument treats a non-null value as proof that at least one
     * row was read.
     */
    private ParsedRow currentRow;

    public ParsedRow getCurrentRow() {
        return currentRow;
    }

    public void setCurrentRow(ParsedRow currentRow) {
        this.currentRow = currentRow;
    }

    public ImportSheetHandler(ImportConfig conf, String path,
                              LinkedBlockingQueue<ImportBillData> linkedBlockingQueue) {
        this.conf = conf;
        this.url = path;
        this.dataQueue = linkedBlockingQueue;
    }

    /**
     * Takes the queue registered in the config for this path, so conf.getDataQueues() must already
     * hold an entry for path.
     */
    public ImportSheetHandler(List<ImportEntity> entities, ImportConfig conf, String path) {
        this.conf = conf;
        this.url = path;
        this.entitiesList = entities;
        this.dataQueue = conf.getDataQueues().get(url);
    }

    public void handleRow(ParsedRow row) {
        this.currentRow = row;
        int currRowNum = row.getRowNum();
        // The logger index is set before any branch, so errors logged by the mappings refer to
        // this row.
        conf.getUrlLoggers().get(url).setRowIndex(currRowNum);
        if (currRowNum > 2) {
            JSONObject rowEntity = new JSONObject();
            setEntityMappings(row, currRowNum, rowEntity);
            // A row where no mapping added an entity, either through errors or by stopping at an
            // empty entity, is not queued.
            if (rowEntity.size() > 0) {
                JSONObject rowObj = new JSONObject();
                rowObj.put("data", rowEntity);
                // The end index is the row number minus one, and the start is the startRowNum that
                // setEntityMappings just assigned.
                addBillData(new ImportBillData(rowObj, startRowNum, currRowNum - 1));
            }
        } else {
            if (currRowNum == 2) {
                // row 2 holds the field names used to map the data rows
                nameRow = row.getData();
                entitiesList.forEach(importEntity -> {
                    MainEntityType entityType = MetadataServiceHelper.getDataEntityType(importEntity.getEntityName());
                    entityMappings.add(ImportEntityMapping.create(entityType, nameRow));
                });
            } else if (currRowNum == 0) {
                // row 0 holds the template's entity name
                conf.getUrlLoggers().get(url).setLastRowIndex(getRowCount());
                // An empty first row is logged and skipped without running the template check.
                if (row.isEmpty()) {
                    log.error(this.conf.getPageId() + "...\u83ab\u540d\u5176\u5999\u8bfb\u5230\u7684\u6570\u636e\u4e3a\u7a7a...\u5148\u8df3\u8fc7");
                    return;
                }
                // The first cell must contain the separator " # "; validateEntityType compares the
                // part after it with the entity type name.
                String entityName = row.get(0);

                MainEntityType entityType = this.conf.getEntityType();
                validateEntityType(currRowNum, entityName, entityType);
            }
        }
    }

    /**
     * For a query entity type the name is compared with its main entity type; otherwise it is
     * compared with the configured type itself. Example: a cell "x # bill" passes against a type
     * named BILL because the comparison ignores case, while a cell without " # " fails. On failure
     * an empty record is queued and the path is marked complete before the exception is thrown.
     */
    private void validateEntityType(int currRowNum, String entityName, MainEntityType entityType) {
        if (entityType instanceof QueryEntityType) {
            QueryEntityType queryEntityType = (QueryEntityType) entityType;
            if (checkValiditeName(entityName)
                    || !queryEntityType.getMainEntityType().getName().equalsIgnoreCase(entityName.split(" # ", -1)[1])) {
                addBillData(new ImportBillData(this.data, startRowNum, currRowNum));
                this.conf.setComplete(this.url);
                throw new KDBizException(ResManager.loadKDString("\u6570\u636e\u6a21\u677f\u4e0e\u5355\u636e\u4e0d\u5339\u914d\uff0c\u5f15\u5165\u5931\u8d25\uff01\u6570\u636e\uff1a", "ImportSheetHandler_0", "hrmp-hbp-formplugin", new Object[]{}) + entityName);
            }
        } else if (checkValiditeName(entityName) || !this.conf.getEntityType().getName().equalsIgnoreCase(entityName.split(" # ", -1)[1])) {
            addBillData(new ImportBillData(this.data, startRowNum, currRowNum));
            this.conf.setComplete(this.url);
            throw new KDBizException(ResManager.loadKDString("\u6570\u636e\u6a21\u677f\u4e0e\u5355\u636e\u4e0d\u5339\u914d\uff0c\u5f15\u5165\u5931\u8d25\uff01\u6570\u636e\uff1a",
                    "ImportSheetHandler_0", "hrmp-hbp-formplugin", new Object[]{}) + entityName);
        }
    }

    /**
     * Pushes the row through each mapping in order, and each mapping fills its own JSON object.
     * Error messages are joined with "; " and logged against the row, and an entity with errors is
     * counted as failed instead of added. When a mapping reports its entity empty, the loop ends,
     * so later mappings are skipped for that row.
     */
    private void setEntityMappings(ParsedRow row, int currRowNum, JSONObject rowEntity) {
        for (ImportEntityMapping importEntityMapping : entityMappings) {
            JSONObject entityData = new JSONObject();
            List<String> errMsg = importEntityMapping.push(row.getData(), entityData);
            if (!errMsg.isEmpty()) {
                errorData = true;
                conf.getUrlLoggers().get(url).log(currRowNum, String.join("; ", errMsg));
            }
            if (importEntityMapping.isEntityEmpty(row.getData())) {
                errorData = false;
                return;
            }
            if (entityData != null) {
                if (errorData) {
                    conf.getUrlLoggers().get(url).fail().tick();
                } else {
                    initBlankValues(importEntityMapping, entityData);
                    // Each entity object records its source row under "rownum" and is keyed by the
                    // mapping's entity type id.
                    entityData.put("rownum", currRowNum);
                    rowEntity.put(importEntityMapping.getEntityTypeId(), entityData);
                }
                errorData = false;
            }
            log.info(this.conf.getPageId() + "...\u5f15\u5165\u89e3\u6790Excel\u7684\u7b2c\u4e00\u6761\u6570\u636e\uff1a" + JSON.toJSONString(row.getData()));
            // Updated once per mapping processed, so it holds the current row once the loop has
            // passed at least one mapping.
            startRowNum = currRowNum;
        }
    }

    /**
     * Returns true when the name is unusable, meaning it is null or lacks the " # " separator.
     */
    private boolean checkValiditeName(String entityName) {
        return entityName == null || !entityName.contains(" # ");
    }

    /**
     * Skips empty objects so that an entity without values is not padded with nulls.
     */
    private void initBlankValues(ImportEntityMapping mapping, JSONObject data) {

        if (data == null || data.isEmpty()) {
            return;
        }
        fillBlankValues(mapping, data);

    }

    /**
     * Blocks for up to 30 minutes waiting for queue space. The timeout exception thrown inside the
     * try is itself caught, so a timeout, an interruption and any other failure are all logged and
     * rethrown under message key ImportSheetHandler_2.
     */
    private void addBillData(ImportBillData billData) {
        try {
            if (!dataQueue.offer(billData, 30L, TimeUnit.MINUTES)) {
                throw new KDBizException(ResManager.loadKDString("\u5f15\u5165\u6570\u636e\u7684\u7f13\u5b58\u6c60\u5f02\u5e38\u3002", "ImportSheetHandler_1", "hrmp-hbp-formplugin", new Object[]{}));
            }
        } catch (Throwable e) {
            log.error("\u89e3\u6790\u7ebf\u7a0b\u5f02\u5e38\u3002", e);
            throw new KDBizException(ResManager.loadKDString("\u89e3\u6790\u7ebf\u7a0b\u5f02\u5e38\u3002", "ImportSheetHandler_2", "hrmp-hbp-formplugin", new Object[]{}));
        }
        // report progress on the first batch and then every 500 rows
        if (lastStartRowNum != 0 && billData.getEndIndex() - lastStartRowNum < 500) {
            return;
        }
        // Example: with lastStartRowNum at 0 the first record reports; after a report at end index
        // 10, the next one waits for an end index of 510 or more.
        conf.feedbackProgress(0, conf.getUrlLoggers().get(url), null);
        lastStartRowNum = billData.getEndIndex();
    }

    /**
     * Adds every mapped column missing from the object with a null value, then recurses into each
     * row of the child entry arrays using the child mapping. Keys that are already present are
     * kept, even when their value is null.
     */
    private void fillBlankValues(ImportEntityMapping mapping, JSONObject data) {

        if (data != null) {

            for (String key : mapping.getCols().keySet()) {
                if (data.containsKey(key)) {
                    continue;
                }
                data.put(key, null);
            }
            for (Map.Entry<String, ImportEntityMapping> subMapping : mapping.getEntries().entrySet()) {
                JSONArray rows = data.getJSONArray(subMapping.getKey());
                if (rows == null) {
                    continue;
                }
                if (rows.isEmpty()) {
                    continue;
                }
                int size = rows.size();
                for (int i = 0; i < size; i++) {
                    fillBlankValues(subMapping.getValue(), rows.getJSONObject(i));
                }
            }
        }
    }

    @Override
    public void endDocument() throws SAXException {
        // A null current row means no row was read, so there is no interrupt, no completion and no
        // final progress report.
        boolean interrupt = this.currentRow != null;
        setInterrupt(interrupt);
        if (this.currentRow != null) {
            int currRowNum = this.currentRow.getRowNum();
            this.conf.setComplete(this.url);
            // Sends a last report only if none was sent yet or if at least 500 rows have passed
            // since the last one, which is the same rule addBillData uses.
            if (lastStartRowNum == 0 || currRowNum - lastStartRowNum >= 500) {
                this.conf.feedbackProgress(0, conf.getUrlLoggers().get(url), null);
            }
            log.info(this.conf.getPageId() + "...doAfterAllAnalysed..." + this.errorData + "..." + currRowNum);
        }

    }
}
