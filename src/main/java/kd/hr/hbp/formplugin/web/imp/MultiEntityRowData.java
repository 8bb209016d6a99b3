/*
 * Holds one imported row that spans several entities and turns it into one DynamicObject per
 * entity. buildRowData must run first: it checks the row's entity keys against the configured
 * entities, keeps only the entities present in the row and splits the JSON per entity.
 * convertToDynamicObject then creates each object with a fresh primary key, writes plain values
 * through a table keyed by property type, and registers basedata lookups with the shared container
 * while recording which fields refer to which basedata. updateDyFromDataSetMap later copies ids
 * from a matched record into the objects and switches the operation to override.
 */
package kd.hr.hbp.formplugin.web.imp;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.google.common.collect.Table;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.VarcharProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;

import org.apache.commons.lang3.tuple.Pair;

public class MultiEntityRowData {

    /**
     * Entity name to that entity's JSON values for this row, filled by buildRowData.
     */
    private Map<String, JSONObject> entityJson = Maps.newHashMap();

    /**
     * Entity name to the object built for it, filled by convertToDynamicObject.
     */
    private Map<String, DynamicObject> rowDynamicObjectMap = Maps.newHashMap();

    /**
     * Row key is the field key, column key is the basedata entity id, and the value is the
     * imported lookup value; the table is keyed by field key only, not by entity.
     */
    private Table<String, String, String> entityBasedataRefTable = HashBasedTable.create();

    /**
     * Entity name to its basedata field keys; ArrayListMultimap keeps one entry per field seen,
     * including repeats.
     */
    private Multimap<String ,String> entityBasedataMap = ArrayListMultimap.create();

    /**
     * After buildRowData, holds only the configured entities that appear in the row.
     */
    private Map<String, ImportEntity> entityMap = Maps.newHashMap();

    private ImportBillData billData;

    /**
     * Operation code given by the caller; replaced with "override" once ids have been copied from
     * existing data.
     */
    private String optionCode;

    private String mainEntity;

    private ImportLogger importLogger;

    /**
     * Read from the top level of the bill data, so it is null when that key is absent.
     */
    private Integer rownum;

    private BasedataContianer contianer;

    private DynamicObject opEntity;

    private List<String> keyfields = Lists.newArrayList();

    private MultiEntityQueryConfig queryConfig;

    /**
     * Pairs a predicate on the property type with a writer. Lookup uses the first matching entry
     * in HashMap iteration order, which is unspecified.
     */
    private final Map<Function<IDataEntityProperty, Boolean>, BiConsumer<Pair<String ,Object>, DynamicObject>> instanceofMap  = Maps.newHashMapWithExpectedSize(16);

    /**
     * Registers the property writers right away; buildRowData must still run before conversion.
     */
    public MultiEntityRowData(MultiEntityQueryConfig queryConfig, ImportBillData billData, String optionCode, ImportLogger importLogger, BasedataContianer contianer){
        this.billData = billData;
        this.optionCode = optionCode;
        this.importLogger = importLogger;
        this.contianer = contianer;
        this.queryConfig = queryConfig;
        init();
    }

    // property type -> how the imported value is written into the dynamic object
    private void init(){
        instanceofMap.put(prop -> prop instanceof  TextProp, (pair, dy) -> dy.set(pair.getLeft(), pair.getRight()));
        instanceofMap.put(prop -> prop instanceof  LargeTextProp, (pair, dy) -> dy.set(pair.getLeft(), pair.getRight()));
        instanceofMap.put(prop -> prop instanceof  VarcharProp, (pair, dy) -> dy.set(pair.getLeft(), pair.getRight()));
        instanceofMap.put(prop -> prop instanceof  MuliLangTextProp, (pair, dy) -> dy.set(pair.getLeft(), pair.getRight()));
        instanceofMap.put(prop -> prop instanceof  ComboProp, (pair, dy) -> dy.set(pair.getLeft(), pair.getRight()));
        instanceofMap.put(prop -> prop instanceof  BooleanProp, (pair, dy) -> dy.set(pair.getLeft(), pair.getRight()));
        // Decimals go through the value's string form, so the string "12.50" becomes BigDecimal
        // 12.50; a non-numeric string throws NumberFormatException.
        instanceofMap.put(prop -> prop instanceof  DecimalProp, (pair, dy) -> dy.set(pair.getLeft(), new BigDecimal(String.valueOf(pair.getRight()))));
        // Date and date-time values are parsed from their string form; a parse failure is logged
        // for the row and the field is left unset.
        instanceofMap.put(prop -> prop instanceof  DateProp, (pair, dy) -> parsePropData(pair.getLeft(), pair.getRight(), dy));
        instanceofMap.put(prop -> prop instanceof  DateTimeProp, (pair, dy) -> parseTimePropData(pair.getLeft(), pair.getRight(), dy));
    }

    /**
     * Reads the entity keys under "data" in the bill data. Any key that is not a configured entity
     * name logs a template error for the row and throws. Example: row keys {a, b} against
     * configured {a, b, c} pass, and c is dropped from entityMap; keys {a, d} fail because of d.
     */
    public void buildRowData(List<ImportEntity> entitiesList) {
        Set<String> jsonFieldSet = this.billData.getData().getJSONObject("data").keySet();
        this.rownum = this.billData.getData().getInteger("rownum");

        // Collectors.toMap throws IllegalStateException if two configured entities share a name.
        Map<String, ImportEntity> tempEntityMap = entitiesList.stream().collect(Collectors.toMap(ImportEntity::getEntityName, Function.identity()));

        // Sets.difference returns a live view, so it is copied into a standalone set before use.
        Set<String> diffEntitySet = Sets.difference(jsonFieldSet, tempEntityMap.keySet()).copyInto(Sets.newHashSetWithExpectedSize(jsonFieldSet.size()));
        if(diffEntitySet.size() > 0){
            importLogger.log(this.rownum, ResManager.loadKDString("\u6a21\u677f\u6821\u9a8c\u5931\u8d25\uff1b", "MultiEntityRowData_1", "hr-hbp-formplugin", new Object[0]));
            throw new KDBizException(ResManager.loadKDString("\u6a21\u677f\u6821\u9a8c\u5931\u8d25\uff1b", "MultiEntityRowData_1", "hr-hbp-formplugin", new Object[0]));
        }
        Iterator<Map.Entry<String, ImportEntity>> iterator = tempEntityMap.entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry<String, ImportEntity> next = iterator.next();
            if(!jsonFieldSet.contains(next.getKey())){
                iterator.remove();
            }
        }
        this.entityMap = tempEntityMap;
        // If no entity is marked as main, mainEntity stays null; if several are marked, findAny
        // picks one of them.
        entitiesList.stream().filter(ImportEntity::isMainEntity).findAny().map(ImportEntity::getEntityName).ifPresent(entityName -> this.mainEntity = entityName);
        // Each value under "data" must be a JSONObject, or the cast throws ClassCastException.
        this.getBillData().getData().getJSONObject("data").entrySet().forEach(entry -> {
            entityJson.put(entry.getKey(), (JSONObject) entry.getValue());
        });
    }

    /**
     * Returns null until convertToDynamicObject has built the main entity, and also when no main
     * entity is set.
     */
    public DynamicObject getMainEntityDy(){
        return this.getRowDynamicObject().get(this.getMainEntity());
    }

    /**
     * For each built object, looks up its id in dataSetMap. The main entity uses its id property
     * name as the key, and other entities use the key that queryConfig derives for them. A missing
     * key sets the id to null.
     */
    public void updateDyFromDataSetMap(Map<String, Object> dataSetMap){
        this.getRowDynamicObject().entrySet().stream().forEach(entry -> {
            String entityName = entry.getKey();
            DynamicObject entityDy = entry.getValue();
            String idProp = this.queryConfig.getIdProp(entityName);
            String idKey = idProp;
            if(!HRStringUtils.equals(getMainEntity(), entityName)){
                idKey = queryConfig.getDataSetIdKey(entityName, idProp);
            }
            Object idValue = dataSetMap.get(idKey);
            entityDy.set(idProp, idValue);
        });
        this.optionCode = "override";
    }

    /**
     * Converts each entity kept by buildRowData; entities without JSON are skipped.
     */
    public void convertToDynamicObject(Function<String, Set<String>> basedatPropsFunc,
                                       BiConsumer<MultiEntityRowData, DynamicObject> consumer){
        this.entityMap.entrySet().stream().forEach(entry -> convertToDynamicObject(entry.getKey(), basedatPropsFunc, consumer));
    }

    /**
     * Creates a new instance of the entity type, gives it a primary key from ORM.genLongId and
     * stores it in the map before filling its fields. Only properties with a non-null value are
     * written.
     */
    private void convertToDynamicObject(String entityName, Function<String, Set<String>> basedatPropsFunc,
                                        BiConsumer<MultiEntityRowData, DynamicObject> consumer){
        JSONObject jsonObject = entityJson.get(entityName);
        if(Objects.isNull(jsonObject)) {
            return ;
        }
        MainEntityType entityType = MetadataServiceHelper.getDataEntityType(entityName);
        DynamicObject dynamicObject = (DynamicObject) entityType.createInstance();
        Long pkId = ORM.create().genLongId(entityName);
        dynamicObject.set(entityType.getPrimaryKey().getName(), pkId);
        this.rowDynamicObjectMap.put(entityName, dynamicObject);
        for (IDataEntityProperty prop : entityType.getProperties()) {
            Object fieldValue = getPropValues(jsonObject, prop);
            String fieldKey = prop.getName();
            if(Objects.isNull(fieldValue)){
                continue;
            }
            if(prop instanceof BasedataProp) {
                // basedata values are resolved later through the container's queries
                JSONObject basedata = jsonObject.getJSONObject(prop.getName());
                // The basedata cell names its own lookup property under "importprop", and the
                // value stored under that property is the search key. Example:
                // {"importprop":"number","number":"A01"} queries the basedata where number equals
                // A01.
                String importProp = basedata.getString("importprop");
                String importValue = basedata.getString(importProp);

                BasedataProp basedataProp = (BasedataProp) prop;
                BasedataQueryDesc desc = new BasedataQueryDesc(basedataProp, importProp,
                        basedatPropsFunc.apply(basedataProp.getBaseEntityId()));
                desc.setImportValue(importValue);
                desc.putWhere(importProp, importValue);
                entityBasedataRefTable.put(fieldKey, basedataProp.getBaseEntityId(), importValue);
                this.entityBasedataMap.put(entityName, fieldKey);
                this.contianer.addBasedataQuery(desc);
            }
            // Basedata properties also reach this loop, and they are written only if one of the
            // predicates matches them.
            for (Map.Entry<Function<IDataEntityProperty, Boolean>, BiConsumer<Pair<String, Object>, DynamicObject>> entry : instanceofMap.entrySet()) {
                if(entry.getKey().apply(prop)){
                    entry.getValue().accept(Pair.of(fieldKey, fieldValue), dynamicObject);
                    break;
                }
            }
        }
        // Runs once per object, after all its row values are set.
        consumer.accept(this, dynamicObject);
    }

    /**
     * String.valueOf would turn null into "null", but the caller never passes a null value here.
     */
    private void parsePropData(String fieldKey, Object fieldValue, DynamicObject dyobj) {
        try {
            dyobj.set(fieldKey, HRDateTimeUtils.parseDate(String.valueOf(fieldValue)));
        } catch (ParseException e) {
            importLogger.log(getRownum(), ResManager.loadKDString("\u65e5\u671f\u8f6c\u6362\u9519\u8bef,\u65e0\u6548\u503c\u4e3a:", "HRBatchImportPlugin_0", "hr-hbp-formplugin", new Object[0]) + fieldValue);
        }
    }

    /**
     * Parses the same way as parsePropData but logs failures under its own resource key.
     */
    private void parseTimePropData(String fieldKey, Object fieldValue, DynamicObject dyobj) {
        try {
            dyobj.set(fieldKey, HRDateTimeUtils.parseDate(String.valueOf(fieldValue)));
        } catch (ParseException e) {
            importLogger.log(getRownum(), ResManager.loadKDString("\u65e5\u671f\u8f6c\u6362\u9519\u8bef,\u65e0\u6548\u503c\u4e3a:", "MultiEntityRowData_0", "hrmp-hbp-formplugin", new Object[0]) + fieldValue);
        }
    }

    /**
     * For basedata, returns the string stored under the key named by "importprop"; a missing
     * basedata object gives null, which makes the caller skip the field.
     */
    private Object getPropValues(Map<String, Object> dataMap, IDataEntityProperty dp){
        Object val = null ;
        if (dp instanceof BasedataProp) {
            JSONObject basedata = (JSONObject) dataMap.get(dp.getName());
            if(Objects.isNull(basedata)) return null;
            val = basedata.getString(basedata.getString("importprop"));
        } else {
            val = dataMap.get(dp.getName());
        }
        return val;
    }

    public void addKey(String key){
        this.keyfields.add(key);
    }

    public ImportBillData getBillData() {
        return billData;
    }

    public void setBillData(ImportBillData billData) {
        this.billData = billData;
    }

    /**
     * Returns the live map, so any changes a caller makes affect this row.
     */
    public Map<String, DynamicObject> getRowDynamicObject() {
        return rowDynamicObjectMap;
    }

    public void setRowDynamicObject(Map<String, DynamicObject> rowDynamicObject) {
        this.rowDynamicObjectMap = rowDynamicObject;
    }

    public Map<String, JSONObject> getEntityJson() {
        return entityJson;
    }

    public Table<String, String, String> getEntityBasedataRefTable() {
        return entityBasedataRefTable;
    }

    public Multimap<String, String> getEntityBasedataMap() {
        return entityBasedataMap;
    }

    public Map<String, ImportEntity> getEntityMap() {
        return entityMap;
    }

    public String getMainEntity() {
        return mainEntity;
    }

    public Integer getRownum() {
        return rownum;
    }

    public List<String> getKeyfields() {
        return keyfields;
    }

    public ImportLogger getImportLogger() {
        return importLogger;
    }

    /**
     * Only set and read by callers; nothing in this class uses it.
     */
    public DynamicObject getOpEntity() {
        return opEntity;
    }

    public void setOpEntity(DynamicObject opEntity) {
        this.opEntity = opEntity;
    }

    public String getOptionCode() {
        return optionCode;
    }

    public void setOptionCode(String optionCode) {
        this.optionCode = optionCode;
    }
}
