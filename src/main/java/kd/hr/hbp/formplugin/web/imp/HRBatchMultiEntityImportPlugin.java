/*
 * Imports Excel files for a query entity built from a main entity and its joined entities, in
 * batches per file. resolveExcel builds the entity list and the hook settings, then parses each
 * file into its own queue. importData drains each queue in slices of up to 501 rows, or whole, and
 * runs each slice through one pipeline: build row objects, match existing records by key fields in
 * the override modes, resolve base data through a shared container, set values, drop rows with
 * logged errors, and save in a transaction. Saved bills go to the logger's delRows and failures to
 * its log cache, keyed by row number. rowDataList holds the current slice, and every step reads
 * and prunes it.
 */
package kd.hr.hbp.formplugin.web.imp;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.config.client.util.StringUtils;
import kd.bos.data.ImportLogHelper;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.list.JoinEntity;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.form.plugin.impt.ImportContext;
import kd.bos.impt.ExcelReader;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.workflow.engine.impl.util.CollectionUtil;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 公共批量导入类的升级版本，支持多实体批量导入
 * 对BatchImportPlugin的多实体导入拆分，按excel文件分批次进行操作
 *
 */
public class HRBatchMultiEntityImportPlugin extends BatchImportPlugin {

    public static final String OPKEY_SAVE = "save";
    /**
     * Variable key set to "1" on the OperateOption passed to every localInvokeOperation call made
     * by the three import modes.
     */
    public static final String VARIABLE_VALUE = "import";

    /**
     * Replaced in init by configFecthQueenDataMode. True sends importData through
     * fetchBatchQueueData, false through fetchAllQueueData.
     */
    private boolean isBatchFetchData=false;

    //排除不需要导入的实体ID
    private Set<String> excludeEntityIdSet = Sets.newHashSet();

    //批量导入数据唯一键字段
    private Map<String,String> keyfieldsMap = Maps.newHashMap();

    //批量查询待选的字段
    private Map<String,Set<String>> entitySelectProps = Maps.newHashMap();

    /**
     * 设置不批量导入的实体ID
     * @return
     */
    public Set<String> addExcludeEntityIds(){
        // Returns the field itself, and init assigns the result back to that field. An override
        // may therefore either add to the returned set or return a new one. Entity names in it are
        // removed from each bill's data in resolveRowData before the row objects are built.
        return this.excludeEntityIdSet;
    }

    /**
     * 设置目标数据库中的数据用什么字段去替换excel的数据
     * @return
     */
    public Map<String,String> updateRowdataByFileds(){
        // Read by validateKeyFields with the main entity name as the key. The value is a
        // comma-separated list of field names: "number,name" yields two key fields, which the
        // override modes use to find existing records.
        return this.keyfieldsMap;
    }

    /**
     * 扩展接口，拓展动态对象参数
     * @param dynamicObject
     * @param rowData
     */
    public void afterCreateDynamicObjectProcess(DynamicObject dynamicObject,MultiEntityRowData rowData,ImportLogger importLogger){

    }

    /**
     * 是否分批从队列读取excel数据，否则读取全部数据后一次导入
     * @return
     */
    public boolean configFecthQueenDataMode(){
        // The default true hands queue data over in slices as it arrives. Returning false collects
        // the whole file and imports it in one call.
        return true;
    }

    protected static final Log log = LogFactory.getLog(HRBatchImportPlugin.class);
    public static final String IMPORT_NEW_TYPE = "new";
    public static final String IMPORT_OVERRIDE_TYPE = "override";
    public static final String IMPORT_OVERRIDENEW_TYPE = "overridenew";
    /**
     * Option key whose value selects the import mode in importBatchData.
     */
    public static final String IMPORT_TYPE = "importtype";

    /**
     * Taken from the base class ctx in resolveExcel when still null. importData() passes it on, so
     * resolveExcel must have run first.
     */
    private ImportContext conf;
    /**
     * Cache for getCurrUser. It holds the first object loaded and is never reset by this class.
     */
    private DynamicObject currUser;

    /**
     * Filled by initImportMainEntityType, main entity first and then one entry per joined entity.
     * The sheet handler and buildRowData both read it.
     */
    private List<ImportEntity> entitiesList = Lists.newArrayList();

    //增加批量查询数量，默认500条
    private int batchQueryNum=500;

    /**
     * Created only when the form's type is a QueryEntityType. It supplies the query and field list
     * for finding existing records, and every row object receives it.
     */
    private MultiEntityQueryConfig queryConfig;

    /**
     * Rows of the current batch. resolveRowData refills this list, and each validation step
     * prunes it.
     */
    private List<MultiEntityRowData> rowDataList = Lists.newArrayListWithExpectedSize(16);

    /**
     * Base data cache shared by all row objects of one import run. queryBaseDataRef fills it from
     * storage once per slice, and setBasedataValues reads from it.
     */
    private BasedataContianer contianer;

     /**
      * Only a QueryEntityType form produces entries. For any other type, entitiesList gets nothing
      * and queryConfig stays null. Each joined entity becomes a non-main entry that points to the
      * main entity name and carries the join's FK property and property.
      */
     private void initImportMainEntityType(ImportContext conf){

        MainEntityType mainType = MetadataServiceHelper.getDataEntityType(conf.getBillFormId());
        List<JoinEntity> joinEntities = null;
        String parentEntityName=null;
        ImportEntity mainEntity = new ImportEntity();

        //暂时只处理QueryEntityType
        if(mainType instanceof QueryEntityType){
            QueryEntityType queryEntityType = (QueryEntityType)mainType;
            queryEntityType.getSelectFields();
            // selectCustomMainEntityProps adds extra fields to the query used to find existing
            // records.
            queryConfig = new MultiEntityQueryConfig(queryEntityType,selectCustomMainEntityProps());
            joinEntities = queryEntityType.getJoinEntitys();
            parentEntityName = queryEntityType.getEntityName();
            mainEntity.setMainEntity(true);
            mainEntity.setEntityName(parentEntityName);
            entitiesList.add(mainEntity);
        }

        //如果存在关联实体的情况，逐个构建子实体
        if (null != joinEntities && joinEntities.size()>0) {
            int size = joinEntities.size();
            for(int i=0;i<size;i++){
                MainEntityType subType = MetadataServiceHelper.getDataEntityType(joinEntities.get(i).getEntityName());
                ImportEntity subentity = new ImportEntity();
                subentity.setMainEntity(false);
                subentity.setEntityRelationId(parentEntityName);
                subentity.setFkProperty(joinEntities.get(i).getFKProperty());
                subentity.setProperty(joinEntities.get(i).getProperty());
                // isBaseRef is true when the FK property and the property have the same name.
                // setDynamicObjValues skips such entries when it links child objects to the main
                // object.
                subentity.setBaseRef(subentity.getFkProperty().equals(subentity.getProperty()));
                subentity.setEntityName(subType.getName());
                entitiesList.add(subentity);
            }
        }
    }

    /**
     * Runs from resolveExcel before any file is read. The entity list is built first. Each hook
     * result then replaces its field, so overrides can return new collections instead of filling
     * the defaults. A fresh base data container is created for this run.
     */
    public final void init(){
        //初始化导入实体对象
        initImportMainEntityType(conf);

        excludeEntityIdSet = addExcludeEntityIds();
        keyfieldsMap = updateRowdataByFileds();
        isBatchFetchData = configFecthQueenDataMode();
        entitySelectProps = selectEntityProps();
        // The default hook returns the current value, which is 500.
        batchQueryNum = configBatchQueryNum();
        contianer = new BasedataContianer();
    }


    public int configBatchQueryNum(){
        return batchQueryNum;
    }

    /**
     * Maps a base data entity name to the properties loaded for it. getbasedataProps falls back to
     * a fixed set when an entity has no non-empty entry.
     */
    public Map<String,Set<String>> selectEntityProps(){
        return entitySelectProps;
    }

    /**
     *
     * 根据业务需要拼接查询的业务数据字段
     *
     * @return
     */
    protected List<String> selectCustomMainEntityProps(){
        return Lists.newArrayListWithExpectedSize(0);
    }

    /**
     * Parses each file with a BatchImportSheetHandler that pushes that file's rows into its data
     * queue. On failure the file gets a single errCode row and is marked resolved. importBatchData
     * then turns the whole file into a template error instead of the fetch loop waiting for rows
     * that will never arrive.
     */
    public final void resolve() {
        FileService service = FileServiceFactory.getAttachmentFileService();

        ExcelReader excelReader = new ExcelReader();
        for (String url : conf.getAllUrls()) {
            try (
                    InputStream in = service.getInputStream(url)
            ) {
                excelReader.read(in, new BatchImportSheetHandler(entitiesList, conf, url));
            } catch (Exception e) {
                // A KDBizException wrapped by the reader is logged at level 0 with its plain
                // message. Any other error is logged at level 3 with its formatted exception.
                Throwable cause = e.getCause();
                if (cause instanceof KDBizException) {
                    conf.getLogger(url).log(0, cause.getMessage());

                }else {
                    conf.getLogger(url).log(3, ImportLogger.formatException(e));
                }
                log.error(e);
                JSONObject json = new JSONObject();
                json.put("errCode",e.getMessage());
                conf.getDataQueue(url).add( new ImportBillData(json, 0, 0));
                ctx.setResolveComplete(url);
            }
        }
    }

    /**
     * Handles files one after another. delRows, which collects the start/end index pair of each
     * saved bill, is attached to the logger before any slice runs. Exceptions from the fetch loops
     * are only logged, and the finally block always writes the final statistics and 100% progress.
     */
    public final void importData(ImportContext conf){
        try {
            //从数据队列中获取数据
            for (String url : conf.getAllUrls()) {
                LinkedBlockingQueue<ImportBillData> dataQ = conf.getDataQueue(url);
                List<int[]> delRows = new ArrayList<>();
                ImportLogger importLogger = conf.getLogger(url);
                importLogger.setDelRows(delRows);

                if(this.isBatchFetchData) {
                    //分批从队列接收数据并导入，读完excel才会返回
                    this.fetchBatchQueueData(conf,url,dataQ,importLogger);
                }else {

                    //一直从队列取数据，取完后一次导入
                    this.fetchAllQueueData(conf,url,dataQ,importLogger);
                }
            }
        } catch (Exception e) {
            log.error(e);
        } finally {
            Map<String, Object> retdata = new HashMap<>();
            retdata.put("complete", true);
            retdata.put("info", ctx.getUrlLoggers());
            int total = 0;
            int failed = 0;
            for (String url : ctx.getAllUrls()) {
                ImportLogger logger = ctx.getLogger(url);
                total += logger.getTotal();
                // A file whose rowIndex is below lastRowIndex - 1 counts as incomplete, and every
                // bill not saved counts as failed. For example, total 300 with 120 saved gives 180
                // failed. Otherwise the logger's own failed count is used.
                failed += logger.getRowIndex() < logger.getLastRowIndex() - 1
                        ? logger.getTotal() - logger.getDelRows().size() : logger.getFailed();
                // Failed or incomplete files get their failure output written by outputFailedData.
                if (logger.getFailed() > 0 || logger.getRowIndex() < logger.getLastRowIndex() - 1) {
                    outputFailedData(url, logger);
                }
            }
            ImportLogHelper.logAll(ctx.getLogId(), JSON.toJSONString(retdata), total, failed);
            ctx.feedbackProgress(100, null, null);
        }
    }

    /**
     * Polls until parsing is complete and the queue is empty, or until 501 polls in a row return
     * nothing, each waiting up to 2 seconds. Each non-empty poll drains up to 5000 more rows,
     * drops empty ones and appends the rest to allRowdatas. The rows are imported in one call only
     * if parsing has finished. If the loop timed out first, nothing is imported, but progress is
     * still reported.
     */
    private void fetchAllQueueData(ImportContext conf,String url, LinkedBlockingQueue<ImportBillData> dataQ,ImportLogger importLogger) throws Exception{
        int timeout=0;
        List<ImportBillData> allRowdatas = new ArrayList<>();
        while ((!conf.isResolveComplete(url) || !dataQ.isEmpty()) && timeout<=500) {
            List<ImportBillData> rowdatas = new ArrayList<>();
            // rowdatas is new on each pass, so lastLeftCount is 0 and needCount is 5000 every
            // time.
            int lastLeftCount = rowdatas.size();
            int needCount = 5000 - lastLeftCount;
            if (rowdatas.isEmpty() && needCount > 0) {
                ImportBillData rowdata = dataQ.poll(2, TimeUnit.SECONDS);
                // A polled empty ImportBillData is handled like a timeout and counts toward the
                // limit.
                if (rowdata != null && !rowdata.isEmpty()) {
                    rowdatas.add(rowdata);
                    dataQ.drainTo(rowdatas,needCount);
                    rowdatas.removeIf(ImportBillData::isEmpty);
                    allRowdatas.addAll(rowdatas);
                } else if (rowdatas.isEmpty()) {
                    log.info(conf.getBillFormId() + "...read...null");
                    timeout++;
                    continue;
                }
            }
            timeout=0;

        }
        boolean importResultFlag=true;
        if(allRowdatas.size()>0 && conf.isResolveComplete(url)) {
            importResultFlag = this.importBatchData(allRowdatas,importLogger, conf.getOption());
        }
        if(importResultFlag) {
            this.feedbackProgressDealWith(conf,importLogger,allRowdatas);
            allRowdatas.clear();
        }
    }

    /**
     * Imports each slice as soon as it is taken: one row polled with a one-minute wait plus up to
     * 500 drained, so at most 501 rows per importBatchData call. Six empty polls in a row, roughly
     * six minutes, end the loop even if parsing is not marked complete. A failed slice has already
     * been reported by feedbackProgressError, so progress is fed back here only after a successful
     * one.
     */
    private void fetchBatchQueueData(ImportContext conf,String url, LinkedBlockingQueue<ImportBillData> dataQ,ImportLogger importLogger) throws Exception{
        int timeout=0;
        while ((!conf.isResolveComplete(url) || !dataQ.isEmpty()) && timeout <= 5) {
            List<ImportBillData> rowdatas = new ArrayList<>();
            int lastLeftCount = rowdatas.size();
            int needCount = 500 - lastLeftCount;
            if (rowdatas.isEmpty() && needCount > 0) {
                ImportBillData rowdata = dataQ.poll(1, TimeUnit.MINUTES);
                if (rowdata != null && !rowdata.isEmpty()) {
                    rowdatas.add(rowdata);
                    dataQ.drainTo(rowdatas,needCount);
                    rowdatas.removeIf(ImportBillData::isEmpty);
                } else if (rowdatas.isEmpty()) {
                    log.info(conf.getBillFormId() + "...read...null");
                    timeout++;
                    continue;
                }
            }
            timeout=0;
            //处理本批次数据后进入下一次循环，取后面的队列数据
            boolean importResultFlag=true;
            if(rowdatas.size()>0) {
                importResultFlag = this.importBatchData(rowdatas, importLogger, conf.getOption());
            }
            if(importResultFlag) {
                this.feedbackProgressDealWith(conf, importLogger, rowdatas);
                rowdatas.clear();
            }
        }
    }

    /**
     * Recomputes the file's tallies from the logger rather than from this slice. Failed is the
     * number of row keys in the log cache, and total is failed plus the saved bills in delRows.
     * Entries under -1, which logOpFailedInfo uses for operation errors it cannot match to a row,
     * are dropped first so they do not count.
     */
    private void feedbackProgressDealWith(ImportContext conf,ImportLogger importLogger,List<ImportBillData> rowdatas){

        //移除行号为-1的日志信息
        importLogger.getLogCache().remove(-1);

        //当前失败的日志数
        int failedNum = importLogger.getLogCache().size();

        importLogger.setFailed(failedNum);
        importLogger.setTotal(importLogger.getFailed() + importLogger.getDelRows().size());
        // A file that gave no rows (collected whole) reports 0.
        int lastEndIndex = rowdatas.isEmpty() ? 0 : rowdatas.get(rowdatas.size() - 1).getEndIndex();
        // Integer percentage capped at 99, so only importData's final call reports 100. For
        // example, last end index 250 with lastRowIndex 1000 gives 25.
        conf.feedbackProgress(Math.min(99, lastEndIndex * 100 / importLogger.getLastRowIndex()), importLogger, null);
        log.info(String.format("----import %s --batch--succeed=%d--failed=%d",
                importLogger.getSrcFile(), importLogger.getDelRows().size(), importLogger.getFailed()));
    }

    /**
     * Logs a template error at the start index of every bill in the failed slice, so each bill
     * counts once as failed. Tallies and progress are then computed as in
     * feedbackProgressDealWith, except that -1 entries are not removed first.
     */
    private void feedbackProgressError(ImportContext conf,ImportLogger importLogger,List<ImportBillData> rowdatas){

        //这里捕获校验不过的日志信息
        rowdatas.stream().forEach(fields -> {
            //导入统计根据起止行来的，故失败数即根据行来的
            Integer rownum = fields.getStartIndex();
            importLogger.log(rownum, ResManager.loadKDString("校验模板数据异常；", "HRBatchImportPlugin_6", "hrmp-hbp-formplugin", new Object[] {}));
        });
        //当前失败的数据日志信息
        int failedNum = importLogger.getLogCache().size();
        int total= failedNum + importLogger.getDelRows().size();

        importLogger.setFailed(failedNum);
        importLogger.setTotal(total);
        //更新进度
        int lastEndIndex = rowdatas.get(rowdatas.size() - 1).getEndIndex();
        conf.feedbackProgress(Math.min(99, lastEndIndex * 100 / importLogger.getLastRowIndex()), importLogger, null);
        log.info(String.format("----import %s --batch--succeed=%d--failed=%d",
                importLogger.getSrcFile(), importLogger.getDelRows().size(), importLogger.getFailed()));
    }


    /**
     * Returns false after any exception from the mode pipeline, and the whole slice is then logged
     * as failed. Such exceptions include the errCode row that resolve queues for an unreadable
     * file and the exception validateKeyFields throws when no key fields are configured. An
     * unknown mode does nothing and returns true. A missing mode makes the string switch throw a
     * NullPointerException, which lands in the same catch.
     */
    private boolean importBatchData(List<ImportBillData> rowdatas,ImportLogger importLogger, Map<String, Object> option) throws Exception{
        try {

            if(rowdatas.get(0).getData().containsKey("errCode")){
                throw new Exception((String)rowdatas.get(0).getData().get("errCode"));
            }

            //将exceldata数据清洗，封装数据结构
            String optionCode=(String)option.get(IMPORT_TYPE);

            //过滤不需要导入的Entity数据
            wrapOriginalJson(rowdatas,importLogger,optionCode);

            switch (optionCode) {
                case IMPORT_NEW_TYPE:
                    //1,需要校验标准字段分录键值是否存在唯一性 2,对数据进行校验，3,创建OpEntity数据，4,调用OP模型保存数据
                    this.addBatchQueueData(rowdatas,importLogger,optionCode);
                    break;
                case IMPORT_OVERRIDE_TYPE:
                    //1,需要校验标准字段分录键值是否存在唯一性,2,验证数据是否存在，不存在直接是提示错误
                    this.updateBatchQueueData(rowdatas,importLogger,optionCode);
                    break;
                case IMPORT_OVERRIDENEW_TYPE:
                    this.addOrUpdateBatchQueueData(rowdatas,importLogger,optionCode);
                    break;
                default:
                    break;
            }

        }catch (Exception e){
            this.feedbackProgressError(conf,importLogger,rowdatas);
            log.error(e);
            return false;
        }
        return true;
    }

    /**
     * 清洗Json对象属性值
     * 根据业务数据需求，将exceldata对象中部分Entity数据过滤
     * @param rowdatas
     * @param importLogger
     * @param optionCode
     */
    protected void wrapOriginalJson(List<ImportBillData> rowdatas, ImportLogger importLogger, String optionCode){

    }

    /**
     * Override mode. The order is fixed: resolveRowData fills rowDataList, each later step reads
     * and prunes it, and callOpSave saves only rows that still carry an opEntity. Unlike the new
     * mode, existing records are looked up right after the objects are built, and rows with no
     * match are removed at that point.
     */
    private void updateBatchQueueData(List<ImportBillData> rowdatas,ImportLogger importLogger, String optionCode) throws Exception{
        this.resolveRowData(rowdatas,importLogger,optionCode);


        //基于当前行的数据，构建新的动态多实体对象数据
        this.convertExcelRowDataToDynamicObjs(importLogger, optionCode);

        //批量查询已经存在的数据行动态对象DynamicObject
        this.queryBatchExistsRowDynamicObj(importLogger);

        //查询基础资料引用,根据当前行的基础资料字段引用值，找到对应的基础资料对象DynamicObject
        this.queryBaseDataRef(importLogger);


        //将基础资料对象值 和 常规对象值 进行构建
        this.setDynamicObjValues(importLogger,optionCode);

        //对rowdatalist数据进行拓展处理
        this.extendProcessRowData(importLogger,optionCode,rowDataList);

        //剔除校验不通过的行数据，供后续代码使用
        this.removeCheckErrorDynamicObjs(importLogger);


        //触发动态对象Entity包含的op模型保存业务,同时校验返回结果
        this.callOpSave(importLogger,opService-> {
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue(VARIABLE_VALUE,"1");

            // The subclass groups objects under map keys. Each entry becomes one
            // localInvokeOperation call, and callOpSave maps the results back to rows by id.
            Map<String,List<DynamicObject>> callOpSaveMap = this.callOpSave(rowDataList);
            //子类扩展调用opsave接口返回的对象数组
            return callOpSaveMap.entrySet().stream().map(entry -> {
                DynamicObject[] dyArr = entry.getValue().stream().toArray(DynamicObject[]::new);
                return opService.localInvokeOperation(entry.getKey(), dyArr, operateOption);
            }).collect(Collectors.toList());
        });
    }

    /**
     * Runs one query for the whole slice and then matches each row in memory. A row without a
     * match is removed. Nothing is logged for it by default, so unless
     * logUpdateExistsEntityErrorMsg is overridden to log, the row counts neither as failed nor as
     * saved.
     */
    private void queryBatchExistsRowDynamicObj(ImportLogger importLogger){

        List<Map<String,Object>> resultList =this.queryBatchExistsRowDynamicObj();
        Iterator<MultiEntityRowData> iterator = rowDataList.iterator();
        while (iterator.hasNext()){
            MultiEntityRowData rowData = iterator.next();
            Optional<Map<String,Object>> optionalMap = this.filterDataSetMap(rowData,resultList);
            if(optionalMap.isPresent()){
                // A matched row copies the stored values into its objects before the validation
                // hook sees them.
                rowData.updateDyFromDataSetMap(optionalMap.get());
                this.validateExistDynamicObject(rowData,optionalMap.get(),importLogger);
            }else {
                this.logUpdateExistsEntityErrorMsg(rowData,importLogger);
                //移除该导入对象
                iterator.remove();
            }
        }
    }

    /**
     * 根据导入的主实体唯一键字段，按批次查询目标实体
     *
     * @return
     */
    private List<Map<String,Object>> queryBatchExistsRowDynamicObj(){

        // Collects the main-entity values of all rows per key field, then ANDs one "in" filter per
        // key field. Rows (number A, name X) and (number B, name Y) give number in (A,B) and name
        // in (X,Y). That filter can also return A/Y or B/X records, so filterDataSetMap then
        // matches every key exactly for each row. A row contributes only the keys
        // validateKeyFields accepted.
        Map<String,List<Object>> sourceValueMap = Maps.newHashMapWithExpectedSize(rowDataList.size());

        rowDataList.stream().forEach(rowData -> {
            rowData.getKeyfields().stream().forEach(key -> {
                List<Object> queryFieldList = sourceValueMap.get(key);
                if(Objects.isNull(queryFieldList)) {
                    queryFieldList =Lists.newArrayListWithExpectedSize(rowDataList.size() *rowData.getKeyfields().size());
                    sourceValueMap.put(key,queryFieldList);
                }
                queryFieldList.add(rowData.getEntityJson().get(rowData.getMainEntity()).get(key));
            });
        });

        //拼接批量查询schema和filter
        QFilter batchQFilter =null;
        for(Map.Entry<String,List<Object>> entry:sourceValueMap.entrySet()){
            if(batchQFilter==null) {
                batchQFilter = new QFilter(entry.getKey(), "in", entry.getValue());
            }else {
                batchQFilter.and(new QFilter(entry.getKey(),"in",entry.getValue()));
            }
        }

        //QueryDataSet&EntityType
        List<Map<String,Object>> resultList =Lists.newArrayListWithExpectedSize(16);
        // Fetches the queryConfig fields and turns each result row into a map from field name to
        // value. The DataSet is closed by try-with-resources.
        try(DataSet queryDataSet = queryConfig.getQuery().getQueryDataSet(queryConfig.getQueryFileds(),new QFilter[]{batchQFilter},null)) {
            RowMeta rowMeta = queryDataSet.getRowMeta();
            while (queryDataSet.hasNext()) {
                Map<String,Object> rowMap = Maps.newHashMapWithExpectedSize(16);
                Row next = queryDataSet.next();
                String[] fieldNames = rowMeta.getFieldNames();
                Arrays.stream(fieldNames).forEach(fieldName->{rowMap.put(fieldName,next.get(fieldName));});
                //放容器数据
                resultList.add(rowMap);
            }
        }


        return resultList;
    }

    /**
     * 根据datasetMap中的数据匹配导入中的字段信息
     * @param rowData
     * @param resultList
     * @return
     */
    private Optional<Map<String,Object>> filterDataSetMap(MultiEntityRowData rowData,List<Map<String,Object>> resultList){
        // Compares each key as strings: the row's JSON value through getString against the stored
        // value through toString, so a stored 1 matches "1". If several records match, findAny
        // picks one. A row with no key fields matches any record.
        return resultList.stream().filter(dataSetMap ->{
            JSONObject jsonObject = rowData.getEntityJson().get(rowData.getMainEntity());
            for(String key:rowData.getKeyfields()){
                if(!HRStringUtils.equals(jsonObject.getString(key),dataSetMap.get(key).toString())) return false;
            }
            return true;
        }).findAny();
    }

    /**
     * 当查询不到对应的已存在数据，可以扩展一些处理
     * @param rowData
     * @param importLogger
     * @return
     */
    protected boolean logUpdateExistsEntityErrorMsg(MultiEntityRowData rowData,ImportLogger importLogger){
        // The caller ignores the return value. An override must log the row itself for it to count
        // as failed.
        return false;
    }

    /**
     * Reads the source file again so BatchImportFailedSheetHandler can produce the failed-row
     * output from the logger. Any Throwable is logged under row 0 instead of being thrown, so
     * importData's finally block runs to its end.
     */
    private void outputFailedData(String url, ImportLogger logger) {
        FileService service = FileServiceFactory.getAttachmentFileService();
        try (InputStream in = service.getInputStream(url)) {
            new ExcelReader().read(in, new BatchImportFailedSheetHandler(ctx, logger, service));
        } catch (Throwable e) {
            logger.log(0, e);
        }
    }

    /**
     * Override-or-new mode. It matches updateBatchQueueData, except that rows without an existing
     * record keep the objects built from Excel and go on to be saved. Unlike addBatchQueueData,
     * its save function does not skip entries with empty object lists.
     */
    private void addOrUpdateBatchQueueData(List<ImportBillData> rowdatas,ImportLogger importLogger,String optionCode) throws Exception {
        this.resolveRowData(rowdatas,importLogger,optionCode);
        //基于当前行的数据，构建新的动态多实体对象数据
        this.convertExcelRowDataToDynamicObjs(importLogger, optionCode);

        //批量查询已存在的数据，存在则用查询结果更新动态对象
        this.queryOrCreateBatchRowDynamicObj(importLogger);

        //查询基础资料引用,根据当前行的基础资料字段引用值，找到对应的基础资料对象DynamicObject
        this.queryBaseDataRef(importLogger);

        //将基础资料对象值 和 常规对象值 进行构建
        this.setDynamicObjValues(importLogger,optionCode);

        //对rowdatalist数据进行拓展处理
        this.extendProcessRowData(importLogger,optionCode,rowDataList);

        //剔除校验不通过的行数据，供后续代码使用
        this.removeCheckErrorDynamicObjs(importLogger);

        //触发动态对象Entity包含的op模型保存业务,同时校验返回结果
        this.callOpSave(importLogger,opService-> {

            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue(VARIABLE_VALUE,"1");

            Map<String,List<DynamicObject>> callOpSaveMap = this.callOpSave(rowDataList);
            //子类扩展调用opsave接口返回的对象数组
            return  callOpSaveMap.entrySet().stream().map(entry ->
                    opService.localInvokeOperation(entry.getKey(), entry.getValue().stream().toArray(DynamicObject[]::new), operateOption)
            ).collect(Collectors.toList());
        });

    }

    /**
     * Runs after values and opEntity are set and before removeCheckErrorDynamicObjs, so rows this
     * hook logs errors for are still dropped before saving.
     */
    protected void extendProcessRowData(ImportLogger importLogger, String optionCode, List<MultiEntityRowData> rowDataList){
        //do nothing

    }

    /**
     * 批量修改、创建动态对象
     * @param importLogger
     */
    private void queryOrCreateBatchRowDynamicObj(ImportLogger importLogger){

        // Unlike the override-only lookup, unmatched rows stay in rowDataList.
        List<Map<String,Object>> resultList = this.queryBatchExistsRowDynamicObj();
        Iterator<MultiEntityRowData> iterator = rowDataList.iterator();

        while (iterator.hasNext()){
            MultiEntityRowData rowData = iterator.next();
            Optional<Map<String,Object>> optionalMap = this.filterDataSetMap(rowData,resultList);
            if(optionalMap.isPresent()){
                rowData.updateDyFromDataSetMap(optionalMap.get());
                //对查询出来的结果集进行校验处理
                this.validateExistDynamicObject(rowData,optionalMap.get(),importLogger);
            }
        }
    }

    /**
     * New mode. Key fields are not checked and no existing records are queried. Map entries with
     * an empty object list are filtered out, so no operation is invoked with an empty array.
     */
    private void addBatchQueueData(List<ImportBillData> rowdatas,ImportLogger importLogger, String optionCode) throws Exception {
        this.resolveRowData(rowdatas,importLogger,optionCode);
        //基于当前行的数据，构建新的动态多实体对象数据
        this.convertExcelRowDataToDynamicObjs(importLogger, optionCode);

        //查询基础资料引用,根据当前行的基础资料字段引用值，找到对应的基础资料对象DynamicObject
        this.queryBaseDataRef(importLogger);

        //将基础资料对象值 和 常规对象值 进行构建
        this.setDynamicObjValues(importLogger,optionCode);

        //对rowdatalist数据进行拓展处理
        this.extendProcessRowData(importLogger,optionCode,rowDataList);

        //剔除校验不通过的行数据，供后续代码使用
        this.removeCheckErrorDynamicObjs(importLogger);

        //触发动态对象Entity包含的op模型保存业务,同时校验返回结果
        this.callOpSave(importLogger,opService-> {
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue(VARIABLE_VALUE,"1");

            Map<String,List<DynamicObject>> callOpSaveMap = this.callOpSave(rowDataList);
            //子类扩展调用opsave接口返回的对象数组
            return  callOpSaveMap.entrySet().stream().filter(entry->{
                if(CollectionUtils.isEmpty(entry.getValue())){
                    return false;
                }else {
                    return true;
                }
            }).map(entry ->
                    opService.localInvokeOperation(entry.getKey(), entry.getValue().stream().toArray(DynamicObject[]::new), operateOption)
            ).collect(Collectors.toList());
        });
    }

    /**
     *
     * 调用opsave业务操作,子类扩展操作对应动态实体的op
     * @param rowDataList
     */
    protected Map<String,List<DynamicObject>> callOpSave(List<MultiEntityRowData> rowDataList){

        // With the default empty map the save function returns no results, so nothing is saved and
        // no row reaches delRows.
        return Maps.newHashMapWithExpectedSize(0);
    }

    private DynamicObject[] convertDy(){
        // Rows without an opEntity are skipped. An empty result makes callOpSave return before
        // opening a transaction.
        return rowDataList.stream().filter(rowData->Objects.nonNull(rowData.getOpEntity())).map(MultiEntityRowData::getOpEntity).toArray(DynamicObject[]::new);
    }

    /**
     * 在事务中执行op保存操作，记录成功和失败的行信息，出现异常时回滚
     * @param importLogger
     */
    protected void callOpSave(ImportLogger importLogger,Function<OperationServiceImpl, List<OperationResult>> func){
        // Runs func inside TX.required. func must build and invoke the operations itself. The
        // success pks of every returned result go to logOpSuccessInfo, and each result's error
        // infos are logged against their rows.
        DynamicObject[] opEntityArr = this.convertDy();
        if (Objects.isNull(opEntityArr) ||opEntityArr.length==0) {
            //opEntity对象为空则返回，校验不通过则不执行
            return;
        }

        TXHandle txHandle = TX.required();
        OperationResult localOperationResult=new OperationResult();
        List<Object> pkList=Lists.newArrayList();
        try {
            OperationServiceImpl opImpl = new OperationServiceImpl();
            List<OperationResult> operationResultList = func.apply(opImpl);
            operationResultList.stream().forEach(operationResult -> {
                pkList.addAll(operationResult.getSuccessPkIds());
                this.logOpFailedInfo(operationResult,importLogger);
            });
            this.logOpSuccessInfo(pkList,importLogger);
        } catch (Exception e) {
            log.error(e);
            this.logOpFailedInfo(e.getMessage(),importLogger);
            // If func throws, every remaining row gets the generic save error and the transaction
            // is marked for rollback.
            localOperationResult.setSuccess(false);
        } finally {
            // localOperationResult changes only in the catch block. The handle is closed in every
            // case.
            if (!localOperationResult.isSuccess()) {
                txHandle.markRollback();
            }
            txHandle.close();
        }
    }

    /**
     * Logs the same generic save-failure text for each row still in rowDataList. The exception
     * itself goes only to the server log.
     */
    private void logOpFailedInfo(String message,ImportLogger importLogger){

        rowDataList.forEach(rowData->{
            importLogger.log(rowData.getRownum(),ResManager.loadKDString("数据库保存数据异常","HRBatchImportPlugin_5","hrmp-hbp-formplugin",new Object[]{}));
        });
    }

    /**
     * For each success pk, finds the row whose opEntity id has the same string form and records
     * its bill's start/end index pair in delRows, skipping a pair already present. For example, pk
     * 1001 matching a bill spanning rows 12 to 14 adds {12,14}. Each pk is cast to Long.
     */
    private void logOpSuccessInfo(List<Object> pkList,ImportLogger importLogger){
        if(CollectionUtil.isNotEmpty(pkList)){
            int  size = pkList.size();
            for(int i=0;i<size;i++){
                long pkId = (Long)pkList.get(i);
                rowDataList.stream().filter(rowData->{
                    return HRStringUtils.equals(rowData.getOpEntity().getString("id"),String.valueOf(pkId));
                }).findAny().ifPresent(rowData->{
                    //如果存在已成功的数据，则挪到成功集合
                    ImportBillData row = rowData.getBillData();
                    int startindex = row.getStartIndex();
                    int endindex = row.getEndIndex();

                    long count = importLogger.getDelRows().stream().filter(e ->
                            e[0] == startindex && e[1] == endindex).count();
                    if (count == 0) {
                        importLogger.getDelRows().add(new int[]{startindex, endindex});
                    }
                });
            }
        }
    }

    /**
     * Maps each error or validation info to a row through the opEntity id. Infos that match no row
     * are logged under -1, which feedbackProgressDealWith later discards.
     */
    private void logOpFailedInfo(OperationResult op,ImportLogger importLogger){
        Integer errorRowInteger=null;
        List<IOperateInfo> operateInfos = op.getAllErrorOrValidateInfo();
        for(IOperateInfo info:operateInfos){
            String pkId = String.valueOf(info.getPkValue());
            errorRowInteger = rowDataList.stream().filter(rowData->{
                return HRStringUtils.equals(rowData.getOpEntity().getString("id"),pkId);
            }).map(rowData-> rowData.getRownum()).findFirst().orElse(-1);
            importLogger.log(errorRowInteger,String.join(",",info.getMessage()));
        }

    }

    /**
     * 统计校验失败的行数，并剔除校验不通过的行数据
     * @param importLogger
     */
    private void removeCheckErrorDynamicObjs(ImportLogger importLogger){
        // Every row number in the log cache so far counts as failed, and the matching rows leave
        // rowDataList. The failed and total values set here are overwritten by
        // feedbackProgressDealWith, which recounts from the cache.
        Set<Integer> checkFailedRows = importLogger.getLogCache().keySet();
        importLogger.setFailed(importLogger.getFailed()+checkFailedRows.size());
        importLogger.setTotal(importLogger.getFailed() + importLogger.getDelRows().size());

        Iterator<MultiEntityRowData> iterator = rowDataList.iterator();
        while (iterator.hasNext()){
            MultiEntityRowData rowData = iterator.next();
            //这部分数据被过滤掉
            if(checkFailedRows.contains(rowData.getRownum())) {
                iterator.remove();
            }
        }
    }

    /**
     * 校验方法类，校验返回的数据是否存在对应实体，用来完善导入的信息
     * 如果需要引入校验的话，可以对exceldata,查询出来的dataset进行对比
     * @param rowData
     * @param dataSetMap
     * @param importLogger
     */
    protected void validateExistDynamicObject(MultiEntityRowData rowData,Map<String,Object> dataSetMap,ImportLogger importLogger){

    }

    /**
     * 对动态对象的属性设值
     * @param importLogger
     * @param optionCode
     */
    private void setDynamicObjValues(ImportLogger importLogger, String optionCode){

        // For each row: base data fields first, then the object of each joined entity that is not
        // a base reference gets its link property set to the row's main object, then the
        // validation hook runs.
        rowDataList.forEach(rowData->{

            //基础资料赋值
            this.setBasedataValues(rowData,importLogger);

            //常规对象赋值
            DynamicObject mainDy = rowData.getMainEntityDy();
            rowData.getEntityMap().entrySet().forEach(entry->{
                ImportEntity importEntity = entry.getValue();
                if(!importEntity.isMainEntity() && !importEntity.isBaseRef()) {
                    DynamicObject subDy = rowData.getRowDynamicObject().get(entry.getKey());
                    subDy.set(importEntity.getProperty(),mainDy);
                }
            });

            //对动态对象进行校验,默认将错误信息放入日志
            this.validateDynamicObject(optionCode,rowData);
        });

        DynamicObject opEntity=null;
        // Rows already in the log cache, from key, base data or validation checks, are removed
        // before convertToOpEntity runs. A null opEntity also removes the row, and the default
        // returns null, so rows are saved only when a subclass builds an opEntity.
        Set<Integer> checkFailedRows = importLogger.getLogCache().keySet();

        //剔除掉日志中的数据
        Iterator<MultiEntityRowData> iterator = rowDataList.iterator();
        while (iterator.hasNext()){
            MultiEntityRowData rowData = iterator.next();
            if(checkFailedRows.contains(rowData.getRownum())){
                //这部分数据直接移除
                iterator.remove();
                //校验数据不执行后面的保存逻辑
            }else {
                //对动态对象进行转化处理
                opEntity = this.convertToOpEntity(rowData,rowDataList);
                if(Objects.isNull(opEntity)){
                    iterator.remove();
                    //如果opentity为空，则说明这部分数据被移除了不再执行
                }else {
                    rowData.setOpEntity(opEntity);
                }
            }
        }
    }

    /**
     * 对原始excel导入数据构造成的动态数据进行转化，例如动态数据
     * RowData-json include ，is{HSAdminOrgEntity,HSAdminOrgPlanEntity}
     * RowData-DynamicObject include ,is
     *                      {
     *                         HSAdminOrgEntity {
     *                                        HSAdminOrgPlanEntity:[DynamicObject],
     *
     *                                          },
     *                      }
     * 有的业务实体建模需要将主子数据的具体数据封装进实体内具体属性，业务需求必须调用实体的某某业务才能完成这部分数据的保存
     * 采用builder的方式构造对象，每个单据头实体都有自己独特的一些属性
     *
     * 注意这个对象仅供业务实体单据头是业务对象的场景
     *    业务实体单据头如果不是业务对象，或者无状态操作的话，可以跳过这部分
     *
     * @return
     */
    protected DynamicObject convertToOpEntity(MultiEntityRowData rowData,List<MultiEntityRowData> rowAllDataList){
        // The default null drops every row in setDynamicObjValues.
        return null;
    }

    /**
     * 设置基础资料字段
     * 1,遍历rowData的基础资料实体-属性结构
     * 2,从容器中获取基础资料对象，调用validateBaseDataRef进行校验过滤
     * 3,过滤结果不为空且校验通过时，设置实体动态对象的基础资料属性值
     * 4,过滤结果为空时，写入错误日志信息
     *
     * @param rowData
     * @param importLogger
     */
    public void setBasedataValues(MultiEntityRowData rowData,ImportLogger importLogger){

        // entityBasedataMap yields entity name and field pairs. For each pair, the row's reference
        // table supplies lookup key/value pairs that are resolved from the shared container. The
        // field is set to the first object in the filtered list when the hook accepts it. An empty
        // list logs through logErrorMsg or the default message. A non-empty list that the hook
        // rejects sets and logs nothing here, so the hook must log.
        rowData.getEntityBasedataMap().entries().stream().forEach(entry -> {

            String entityName = entry.getKey();
            String fieldKey = entry.getValue();
            rowData.getEntityBasedataRefTable().row(fieldKey).entrySet().stream().forEach(baseEntry-> {

                //基础资料查询字段值
                List<DynamicObject> basedataList = contianer.getBasedata(baseEntry.getKey(), baseEntry.getValue());

                //基础资料引用列表
                List<DynamicObject> filterRefList = Lists.newArrayListWithExpectedSize(1);
                boolean validatePass = validateBaseDataRef(basedataList,fieldKey,entityName,rowData,rowDataList, ()->filterRefList);
                if(!CollectionUtils.isEmpty(filterRefList) && validatePass){
                    //基础资料动态对象赋值
                    DynamicObject entityDy = rowData.getRowDynamicObject().get(entityName);
                    entityDy.set(fieldKey,filterRefList.get(0));
                }else if(CollectionUtils.isEmpty(filterRefList)){
                    //基础资料的引用对象查询不到，写日志信息
                    JSONObject jsonObject= rowData.getEntityJson().get(entityName).getJSONObject(fieldKey);
                    //根据查询勾选的字段写入错误日志信息
                    String key= jsonObject.getString("importprop");
                    String value = jsonObject.getString(key);
                    if(!this.logErrorMsg(basedataList,fieldKey,importLogger,fieldKey,value,key,rowData.getRownum())) {
                        importLogger.log(rowData.getRownum(), String.format(ResManager.loadKDString("查询关联引用基础资料不存在{%s}:", "HRBatchImportPlugin_1", "hrmp-hbp-formplugin", new Object[]{}), fieldKey));
                    }
                }
            });
        });
    }

    /**
     * 默认写入错误日志信息逻辑，可以重写该方法
     * @param dynamicObjectList
     * @param entityId
     * @param importLogger
     * @param filed
     * @param value
     * @param key
     * @param rowNum
     * @return
     */
    protected boolean logErrorMsg(List<DynamicObject> dynamicObjectList,String entityId,ImportLogger importLogger,String filed,String value, String key, Integer rowNum){
        // Returning true means the override has logged and the default message is skipped. The
        // field key arrives both as entityId and as filed.
        return false;
    }

    /**
     * 对动态对象中的数据进行校验处理
     * @param optionCode
     * @param rowData
     */
    protected void validateDynamicObject(String optionCode, MultiEntityRowData rowData){

    }

    /**
     * 从存储中查询基础资料引用对象
     *
     * @param importLogger
     */
    private void queryBaseDataRef(ImportLogger importLogger){
        // Loads from storage the base data the container holds references for. It runs after the
        // row objects are built and before setDynamicObjValues, which reads the results through
        // getBasedata.
        contianer.queryBasedataFromStore();
    }

    /**
     * 验证基础资料校验，子类实现该方法用来验证基础资料数据
     * 来源Basedatalist,过滤数据后放入filterRefList，在源码之后对字段值进行赋值
     * @param basedataList
     * @param entityId
     * @param baseDataId
     * @param rowData
     * @return
     */
    protected boolean validateBaseDataRef(List<DynamicObject> basedataList,String entityId,String baseDataId,MultiEntityRowData current, List<MultiEntityRowData> rowDataList,Supplier<List<DynamicObject>> filterRefListSupplier){
        // Accepts every candidate, so with two matching records the first one in the container's
        // list is set.
        filterRefListSupplier.get().addAll(basedataList);
        return true;
    }

    /**
     * 转化excel行对象，转化成一个多实体结构的动态实体
     *
     * @param importLogger
     */
    private void convertExcelRowDataToDynamicObjs(ImportLogger importLogger, String optionCode){

        rowDataList.forEach(rowData->{
            // Each row builds its objects, loading base data entities with the properties from
            // getbasedataProps, and receives afterCreateDynamicObjectProcess as the callback for
            // the objects it creates.
            rowData.convertToDynamicObject(baseEntityId -> getbasedataProps(baseEntityId),(r,dy)->afterCreateDynamicObjectProcess(dy,r,importLogger));
        });
    }

    /**
     * 1.解析行数据，构建多实体对象（此处不考虑业务查库，只做基础数据转换与处理）
     * 2.校验标准数据完整性，针对完整的构建导入数据
     *
     * @param rowDatas
     * @param importLogger
     * @param optionCode
     */
    private void resolveRowData(List<ImportBillData> rowDatas,ImportLogger importLogger, String optionCode) throws Exception{

        // Builds one MultiEntityRowData per bill, removing excluded entity names from the bill's
        // data before buildRowData. Key fields are checked in both override modes. rowDataList is
        // replaced only after every bill is built, so an exception such as missing key
        // configuration leaves its previous contents and fails the whole slice.
        List<MultiEntityRowData> tempRowDataList = Lists.newArrayListWithExpectedSize(rowDatas.size());
        for (ImportBillData bill : rowDatas) {

            MultiEntityRowData rowData = new MultiEntityRowData(queryConfig,bill,optionCode,importLogger,contianer);
            excludeEntityIdSet.forEach(entityId->{
                //移除排除的实体数据
                bill.getData().remove(entityId);
            });
            rowData.setBillData(bill);
            rowData.buildRowData(entitiesList);

            //非新增导入时校验唯一键字段
            if(!IMPORT_NEW_TYPE.equals(optionCode)) {
                this.validateKeyFields(rowData,rowData.getMainEntity(),importLogger);
            }
            tempRowDataList.add(rowData);
        }
        rowDataList.clear();
        rowDataList.addAll(tempRowDataList);
    }

    /**
     * 校验唯一键值是否填写
     * @param rowdata
     * @param entityId
     * @param importLogger
     */
    private void validateKeyFields(MultiEntityRowData rowdata,String entityId,ImportLogger importLogger) throws Exception{

        // A missing configuration for the main entity throws and fails the whole slice. A key
        // field with no value in a row logs that row and is not added to its keys, so the row is
        // later removed as failed. For example, "number,name" with no name value adds only number.
        String keyfieldstr = this.keyfieldsMap.get(entityId);
        if(StringUtils.isEmpty(keyfieldstr)){
            //未指定唯一标识字段，直接抛错
            throw new Exception(ResManager.loadKDString("数据引入未指定数据替换规则的唯一值","HRBatchMultiEntityImportPlugin_0",
                    "hrmp-hbp-formplugin",new Object[]{}));
        }
        String[] keyfields = keyfieldstr.split(",");
        for(String key:keyfields){
            if(Objects.isNull(rowdata.getEntityJson().get(entityId).get(key))){
                importLogger.log(rowdata.getRownum(), ResManager.loadKDString("数据替换唯一值字段不能为空","HRBatchMultiEntityImportPlugin_1","hrmp-hbp-formplugin",new Object[]{}));
            }else {
                rowdata.addKey(key);
            }
        }
    }



    /**
     * Caches the first object loaded, and later calls return it whatever userId or entity they
     * pass. When nothing is found it returns null and leaves the cache empty, so the next call
     * queries again.
     */
    protected Object getCurrUser(String userId,String basedataEntityId) {
        if (currUser == null) {
            //查询当前用户信息
            DynamicObject[] dyobjs = null;
            QFilter qFilter = new QFilter("id", "=", userId);
            Set<String> selectProps = this.getbasedataProps(basedataEntityId);

            dyobjs = BusinessDataServiceHelper.load(basedataEntityId, String.join(",", selectProps), new QFilter[]{qFilter});
            if (dyobjs == null || dyobjs.length == 0) {
                return null;
            }
            currUser = dyobjs[0];
        }
        return currUser;
    }

    /**
     * Falls back to id, name, number, status and enable when no non-empty set is configured for
     * the entity.
     */
    private Set<String> getbasedataProps(String baseEntityId){
        Set<String> entitySelectPropsValue = entitySelectProps.get(baseEntityId);
        if(!CollectionUtils.isEmpty(entitySelectPropsValue)){
            return entitySelectPropsValue;
        }
        return Sets.newHashSet("id,name,number,status,enable".split(","));
    }

    /**
     * conf falls back to the base class context. init must run before resolve because the sheet
     * handler reads entitiesList.
     */
    @Override
    protected void resolveExcel() {
        if(conf==null){
            conf = ctx;
        }
        //初始化插件
        this.init();
        //解析excel模板文件
        this.resolve();
    }

    @Override
    protected void importData() throws Throwable {
        // Uses the conf assigned in resolveExcel.
        this.importData(conf);
    }
}
