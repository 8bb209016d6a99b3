/*
 * Maps spreadsheet columns onto the properties of a DynamicObjectType and turns each spreadsheet
 * row into a JSONObject for import. A create method first reads the header row or rows into
 * ColInfo records keyed by the part of each column name before the first dot. It then walks the
 * entity's properties, attaching the matching ColInfo to each one and building a nested mapping
 * for every entry property that has at least one matching column. push then fills header fields,
 * entry rows and sub-entry rows through pushData, returning log messages for missing required
 * cells and values that cannot be converted. entityType, cols and entries are set only by the
 * create methods, so push needs a mapping built by one of them.
 */
package kd.hr.hbp.formplugin.web.imp;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.ORMUtil;
import kd.bos.entity.property.AdminDivisionProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.exception.KDBizException;

/**
 * js-excel 导入 - excel sheet 字段到 实体的属性映射
 */
public class ImportEntityMapping {
    /**
     * Cell texts that a Boolean property reads as true. pushData lowercases the cell before the
     * lookup, so "YES" or "True" also match, and any other non-blank text becomes false.
     */
    private Set<String> TRUE = Sets.newHashSet(ResManager.loadKDString("是", "ImportEntityMapping_0", "hrmp-hbp-formplugin"),
            ResManager.loadKDString("真", "ImportEntityMapping_1", "hrmp-hbp-formplugin"),
            ResManager.loadKDString("勾选", "ImportEntityMapping_2", "hrmp-hbp-formplugin"),
            ResManager.loadKDString("对", "ImportEntityMapping_3", "hrmp-hbp-formplugin"), "true", "yes", "ok");

    /***
     * 实体类型
     */
    private DynamicObjectType entityType;

    /***
     * 映射的所有列信息
     */
    private Map<String, ColInfo> cols = new HashMap<>();

    /**
     * The live map, keyed by property name, or by "id" for an entry's own id column.
     */
    public Map<String, ColInfo> getCols() {
        return cols;
    }

    /***
     * 分录映射
     */
    private Map<String, ImportEntityMapping> entries = new HashMap<>();

    /**
     * Keyed by entry property name; createMapping and the single-row create only store entries
     * with at least one mapped column.
     */
    public Map<String, ImportEntityMapping> getEntries() {
        return entries;
    }

    /**
     * entityType is set only inside the create methods, so this needs a mapping built by one of
     * them.
     */
    public String getEntityTypeId() {
        return entityType.getName();
    }

    /**
     * One spreadsheet column, or a group of columns whose names share the text before the first
     * dot. index is the first column seen, basedataProp is the name's suffix after that dot (or
     * empty), and the other columns of the group go into flexColIndex.
     */
    public static class ColInfo {

        private int index;
        private String displayName;
        private boolean mustInput;
        private String basedataProp;// 基础资料字段
        private IDataEntityProperty property;
        /**
         * Column index to {suffix, display name}. For example, "org.number" at column 3 and
         * "org.name" at column 4 give index 3, basedataProp "number" and {4: ["name", title]}.
         */
        private Map<Integer, String[]> flexColIndex = new HashMap<>();

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public boolean isMustInput() {
            return mustInput;
        }

        public void setMustInput(boolean mustInput) {
            this.mustInput = mustInput;
        }

        public String getBasedataProp() {
            return basedataProp;
        }

        public void setBasedataProp(String basedataProp) {
            this.basedataProp = basedataProp;
        }

        @Deprecated
        public ColInfo(int index, boolean mustInput, String basedataProp) {
            this.index = index;
            this.mustInput = mustInput;
            this.basedataProp = basedataProp;
        }

        public ColInfo(int index, String displayName, boolean mustInput, String basedataProp) {
            this.index = index;
            this.displayName = displayName;
            this.mustInput = mustInput;
            this.basedataProp = basedataProp;
        }

        public IDataEntityProperty getProperty() {
            return property;
        }

        public void setProperty(IDataEntityProperty property) {
            this.property = property;
        }

        public Map<Integer, String[]> getFlexColIndex() {
            return flexColIndex;
        }

        public void setFlexColIndex(Map<Integer, String[]> flexColIndex) {
            this.flexColIndex = flexColIndex;
        }

        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

    }

    /***
     * 根据映射创建
     */
    public static ImportEntityMapping create(DynamicObjectType entityType, Map<Integer, String> nameRow, Map<Integer, String> titleRow) {
        // Two-row header: nameRow holds the property paths and titleRow the captions at the same
        // column indexes.
        Map<String, ColInfo> names = getEntityPropertyNames(nameRow, titleRow);

        return createMapping(entityType, names);
    }

    /**
     * 根据实体类型和属性名称映射创建导入实体映射对象。
     */
    private static ImportEntityMapping createMapping(DynamicObjectType entityType, Map<String, ColInfo> names) {
        // The same names map is passed to every recursion level, so a column is matched by its
        // property name at whichever entity level declares it.
        ImportEntityMapping mapping = new ImportEntityMapping();
        mapping.entityType = entityType;
        for (IDataEntityProperty prop : entityType.getProperties()) {
            String propName = prop.getName();
            if (prop instanceof EntryProp) {
                ImportEntityMapping entry = createMapping(((EntryProp)prop).getDynamicCollectionItemPropertyType(), names);
                if (!entry.cols.isEmpty()) {
                    mapping.entries.put(propName, entry);
                }
                continue;
            }

            // An entry row's own id column is named entryName_id in the header (for example
            // "entryentity_id") so it cannot clash with the header id. It is stored back under
            // "id".
            boolean isEntryId = entityType instanceof EntryType && "id".equalsIgnoreCase(propName);
            if (isEntryId) {
                propName = entityType.getName() + "_" + propName;
            }
            ColInfo colInfo = names.get(propName);
            if (colInfo != null) {
                if (prop instanceof FlexProp) {
                    String displayName = colInfo.getDisplayName();
                    // For a flex property the primary column is also added to flexColIndex, so
                    // putFlexValItem reads every column of the group, including the first.
                    colInfo.getFlexColIndex().put(colInfo.getIndex(), new String[] {colInfo.getBasedataProp(), displayName});
                }
                colInfo.setProperty(prop);
                mapping.cols.put(isEntryId ? "id" : propName, colInfo);
            }
        }

        return mapping;
    }

    /**
     * Every non-blank name needs a title at the same index. A title starting with "*" marks the
     * column required, and the asterisks are removed for the display name. Example: "org.number"
     * with "*Org" gives ColInfo(index, "Org", true, "number"). Only the first two dot segments are
     * used.
     */
    private static Map<String, ColInfo> getEntityPropertyNames(Map<Integer, String> nameRow, Map<Integer, String> titleRow) {
        Map<String, ColInfo> names = new HashMap<>();
        for (Entry<Integer, String> entry : nameRow.entrySet()) {
            Integer colIndex = entry.getKey();
            String fullName = entry.getValue();
            String fullTitle = titleRow.get(colIndex);
            if (StringUtils.isNotBlank(fullName)) {
                String[] tempNameSplit = fullName.split("\\.");
                String propertyDisplayName = fullTitle.replace("*", "");
                String propertyName = tempNameSplit[0];
                String endFix = tempNameSplit.length > 1 ? tempNameSplit[1] : "";
                ColInfo colInfo = names.get(propertyName);
                if (colInfo != null) {
                    Map<Integer, String[]> idx = colInfo.getFlexColIndex();
                    idx.put(colIndex, new String[] {endFix, propertyDisplayName});
                } else {
                    names.put(propertyName, new ColInfo(colIndex,
                            StringUtils.isNotBlank(propertyDisplayName) ? propertyDisplayName : propertyName, fullTitle.startsWith("*"),
                            endFix));
                }
            }
        }
        return names;
    }

    /**
     * Single-row header in which each cell reads "title # path". Entry mappings recurse with the
     * same nameRow and parse it again, and cells without " # " are ignored. Entry ids are matched
     * as plain "id" here.
     */
    public static ImportEntityMapping create(DynamicObjectType entityType, Map<Integer, String> nameRow) {

        Map<String, ColInfo> names = new HashMap<>();

        for (Entry<Integer, String> entry : nameRow.entrySet()) {
            String fullName = entry.getValue();
            putPropertyName(names, entry, fullName);
        }

        ImportEntityMapping mapping = new ImportEntityMapping();
        mapping.entityType = entityType;
        for (IDataEntityProperty prop : entityType.getProperties()) {
            String propName = prop.getName();
            if (prop instanceof EntryProp) {
                ImportEntityMapping entry = create(((EntryProp)prop).getDynamicCollectionItemPropertyType(), nameRow);
                if (!entry.cols.isEmpty()) {
                    mapping.entries.put(propName, entry);
                }
                continue;
            }

            if (names.get(propName) == null) {
                continue;
            }
            if (prop instanceof FlexProp) {
                ColInfo colInfo = names.get(propName);
                // The display name is the cell text before " # " with asterisks removed.
                String displayName = nameRow.get(colInfo.getIndex()).split(" # ")[0].replace("*", "");
                colInfo.getFlexColIndex().put(colInfo.getIndex(), new String[] {colInfo.getBasedataProp(), displayName});
            }
            names.get(propName).setProperty(prop);
            mapping.cols.put(propName, names.get(propName));
        }

        return mapping;
    }

    /**
     * 将属性名称添加到属性名称映射中。
     *
     * @param names 存储属性名称的映射。
     * @param nameEntry 属性索引和属性名称的映射关系。
     * @param fullName 属性的完整名称，包括前缀（如果有）。
     */
    private static void putPropertyName(Map<String, ColInfo> names, Entry<Integer, String> nameEntry, String fullName) {
        // 检查属性名称是否非空且包含分隔符
        if (StringUtils.isNotBlank(fullName) && fullName.contains(" # ")) {
            // Example: "*Org # org.number" gives title "*Org", property "org" and suffix "number".
            // The column is required because the whole cell starts with "*". This constructor
            // leaves displayName null.
            String[] parts = fullName.split(" # ");
            String[] propertyNameSplit = parts[1].split("\\.");

            // 判断名称映射中是否已经存在对应的属性
            if (names.get(propertyNameSplit[0]) != null) {
                ColInfo colInfo = names.get(propertyNameSplit[0]);
                Map<Integer, String[]> idx = colInfo.getFlexColIndex();
                // 更新属性的索引信息
                idx.put(nameEntry.getKey(), new String[] {propertyNameSplit.length > 1 ? propertyNameSplit[1] : "", parts[0].replace("*", "")});
            } else {
                // 添加新的属性名称到映射中
                names.put(propertyNameSplit[0], new ColInfo(nameEntry.getKey(), fullName.startsWith("*"), propertyNameSplit.length > 1 ? propertyNameSplit[1] : ""));
            }
        }
    }

    /**
     * 推送数据到指定的数据结构。
     *
     * @param row 行数据，以整数索引到字符串值的映射。
     * @param data 待推送的数据，以JSON对象形式。
     * @return 返回日志信息列表。
     */
    public List<String> push(Map<Integer, String> row, JSONObject data) {
        // Header fields are filled first. For each entry, a row with any entry value is appended
        // as a new entry row. If the row has no entry values, its sub-entry values attach to the
        // last existing entry row, so one entry row can span several spreadsheet rows. With no
        // entry row yet, those sub-entry values are dropped. Nesting goes at most two levels deep.
        List<String> logs = new ArrayList<>();

        pushData(row, data, logs);

        for (Entry<String, ImportEntityMapping> entry : entries.entrySet()) {
            String entryKey = entry.getKey();
            JSONArray entryRows = getEntryRows(data, entryKey);

            ImportEntityMapping entryMapping = entry.getValue();
            JSONObject entryRow = new JSONObject();
            boolean entryRowEmpty = entryMapping.pushData(row, entryRow, logs);

            if (!entryRowEmpty) {
                entryRows.add(entryRow);
            } else {
                if (entryRows.size() <= 0) {
                    continue;
                }
                // Continue the previous entry row so sub-entry values from this spreadsheet row
                // attach to it.
                entryRow = entryRows.getJSONObject(entryRows.size() - 1);
            }

            for (Entry<String, ImportEntityMapping> subentry : entryMapping.entries.entrySet()) {
                String subEntryKey = subentry.getKey();
                JSONArray subEntryRows = getEntryRows(entryRow, subEntryKey);
                ImportEntityMapping subEntryMapping = subentry.getValue();
                JSONObject subRow = new JSONObject();
                boolean subEntryRowEmpty = subEntryMapping.pushData(row, subRow, logs);
                if (!subEntryRowEmpty) {
                    subEntryRows.add(subRow);
                }
            }
        }

        return logs;
    }

    /**
     * 获取数据中指定键的条目行。
     *
     * @param data 数据对象，用于获取条目行。
     * @param key 要查找的键。
     * @return 返回条目行的JSON数组。
     */
    private JSONArray getEntryRows(JSONObject data, String key) {
        // On first use this stores an empty array in data, so later rows append to the same array.
        JSONArray entry;
        if (data.containsKey(key)) {
            entry = data.getJSONArray(key);
        } else {
            entry = new JSONArray();
            data.put(key, entry);
        }
        return entry;
    }

    /**
     * 将数据推入JSON对象中。
     *
     * @param row 行数据映射，键为列索引，值为字符串。
     * @param data 待填充数据的JSON对象。
     * @param logs 日志消息列表，用于记录处理过程中的信息。
     * @return 返回一个布尔值，指示行数据是否都为空。
     */
    private boolean pushData(Map<Integer, String> row, JSONObject data, List<String> logs) throws KDBizException {
        // 标记行数据是否都为空
        boolean rowEmpty = true;
        // 标记是否有必填项未填写
        boolean needInput = false;
        // 标记当前值是否取自备用列

        boolean hasval = false;
        // Set only when the current column has a suffix, and read only when index points to a
        // fallback column taken from this same iteration.
        Map<Integer, String[]> colname = null;

        // 遍历每一列信息
        for (Entry<String, ColInfo> col : cols.entrySet()) {
            ColInfo colInfo = col.getValue();

            int index = -1;
            // A suffix longer than one character makes any key of flexColIndex the fallback column
            // for a blank primary cell. With several keys the HashMap decides which one.
            if (colInfo.getBasedataProp().length() > 1) {
                Optional<Integer> indexopt = colInfo.getFlexColIndex().keySet().stream().findAny();
                index = indexopt.isPresent() ? indexopt.get() : index;
                colname = colInfo.getFlexColIndex();
            }
            // 获取列属性，判断是否为弹性域
            IDataEntityProperty prop = colInfo.getProperty();
            boolean isFlexProp = prop instanceof FlexProp;

            // 检查当前行和列对应值是否为空，以决定是否需要输入
            if (!isFlexProp && StringUtils.isBlank(row.get(colInfo.getIndex()))) {
                // 更新是否需要输入的状态
                needInput = needInput || colInfo.isMustInput();
                // 如果没有备用列索引或备用列的值也为空，则跳过当前循环
                if (index == -1 || index > -1 && StringUtils.isBlank(row.get(index))) {
                    // A blank primary cell still records the required flag, and the column is
                    // skipped unless the fallback column holds a value.
                    continue;
                }
            }

            // 初始化值变量
            Object val = null;
            // 如果是弹性域，构建弹性域数据项
            Map<String, Object> flexVal = null;
            // A flex property collects every non-blank cell of its group into one map. If all are
            // blank, val stays null and the column counts as missing.
            if (isFlexProp) {
                flexVal = new HashMap<>(16);
                Map<Integer, String[]> colIndex = colInfo.getFlexColIndex();
                putFlexValItem(row, flexVal, colIndex);
                if (!flexVal.isEmpty()) {
                    val = flexVal;
                }
            } else {
                // 获取普通列的值
                val = row.get(colInfo.getIndex());
                if (StringUtils.isBlank((String)val)) {
                    // 主列为空时取备用列的值
                    hasval = true;
                    // This is reached only when the fallback cell is non-blank, because a blank
                    // fallback was skipped above.
                    val = row.get(index);
                }
            }

            // 如果值不为空，则进行后续处理
            if (StringUtils.isNotBlank(val)) {
                // 处理非弹性域的值
                if (!isFlexProp) {
                    if (prop instanceof AdminDivisionProp) {
                        // Looks up an administrative division by the cell text.
                        val = getAdminId(logs, val);
                    } else if (prop instanceof BasedataProp || prop instanceof MulBasedataProp) {
                        // 处理基础数据和多基础数据
                        JSONObject jsonData = new JSONObject();
                        // Basedata values become JSON whose "importprop" names the key holding the
                        // lookup text, e.g. {"importprop":"number","number":"A01"}. Values from
                        // the fallback column use that column's suffix as the key, and putJsondata
                        // adds the group's other non-blank columns.
                        String key = index > -1 && hasval ? colname.get(index)[0] : colInfo.getBasedataProp();
                        jsonData.put("importprop", key);
                        jsonData.put(key, val);
                        putJsondata(row, colInfo, jsonData);
                        val = jsonData;
                    } else if (prop instanceof ComboProp) {
                        // 处理下拉组合数据
                        val = getComboProp(logs, prop, val);
                    } else if (prop instanceof DecimalProp) {
                        // 处理小数数据
                        val = getDecimalProp(logs, prop, val);
                    } else if (prop instanceof BooleanProp && val != null) {
                        // 处理布尔数据
                        val = TRUE.contains(((String)val).toLowerCase());
                    }
                }

                // 将处理后的值放入JSON数据对象
                data.put(col.getKey(), val);
                // 设置行数据不为空
                rowEmpty = false;
                // Clears the fallback marker once a value has been written.
                hasval = false;
            } else {
                // Also reached when a flex group or a combo conversion produced nothing.
                if (colInfo.isMustInput()) {
                    // 如果必填项
                    needInput = true;
                }
            }
        }

        // 如果有实际数据且需要输入，则记录日志
        if (!rowEmpty && needInput) {
            // Logged once per call however many cells are missing, and only when the row has some
            // data, so fully blank rows are not flagged.
            logs.add(ResManager.loadKDString("数据行有必填项未填写；", "ImportEntityMapping_8", "hrmp-hbp-formplugin"));
        }

        // 返回行数据是否为空的判断结果
        return rowEmpty;
    }

    /**
     * Parses the text as a Double. If parsing fails, it logs the cell and keeps the original
     * string, so the bad text still reaches the JSON.
     */
    private Object getDecimalProp(List<String> logs, IDataEntityProperty prop, Object val) {
        try {
            if (val != null) {
                val = Double.valueOf((String)val);
            }
        } catch (NumberFormatException e) {
            logs.add(ResManager.loadKDString("数值字段 ", "ImportEntityMapping_6", "hrmp-hbp-formplugin") + prop.getDisplayName()
                    + ResManager.loadKDString(" 格式异常：", "ImportEntityMapping_7", "hrmp-hbp-formplugin") + val);
        }
        return val;
    }

    /**
     * Matches the cell against item names (display text) and returns item values. For a multi
     * combo, with items A→"1" and B→"2", the cell "B,A" gives "1,2" in item order, and unmatched
     * parts are dropped. A single combo needs an exact match. If nothing matches, the message is
     * logged and null is returned.
     */
    private Object getComboProp(List<String> logs, IDataEntityProperty prop, Object val) {
        List<ValueMapItem> items = ((ComboProp)prop).getComboItems();
        if (items != null && !items.isEmpty() && val != null) {
            // 获取下拉字段的值，并将其包装到List<String>中
            List<String> cellValueSplit = Arrays.asList(((String)val).split(","));
            List<String> values = new ArrayList<>();
            // 多选下拉框标记
            boolean isMulCombo = prop instanceof MulComboProp;
            // 循环map集合
            for (ValueMapItem item : items) {
                if (isMulCombo ? cellValueSplit.contains(item.getName().toString()) : item.getName().toString().equals(val)) {
                    values.add(item.getValue());
                    if (!isMulCombo) {
                        break;
                    }
                }
            }
            if (StringUtils.isNotBlank(val) && values.isEmpty()) {
                logs.add(prop.getDisplayName() + ResManager.loadKDString("匹配不到下拉选项：", "ImportEntityMapping_9", "hrmp-hbp-formplugin") + val);
                val = null;
            } else {
                val = String.join(",", values);
            }
        }
        return val;
    }

    /**
     *
     * @param row 行数据信息。
     * @param colInfo 列信息，包含属性标识及分隔符信息。
     * @param jsonData 待处理的JSON对象，用于存放解析后的数据。
     */
    private void putJsondata(Map<Integer, String> row, ColInfo colInfo, JSONObject jsonData) {
        // Each non-blank column of the group is added under its own suffix. The primary column is
        // included only when it is in flexColIndex.
        for (Entry<Integer, String[]> splitCol : colInfo.getFlexColIndex().entrySet()) {
            Object splitVal = row.get(splitCol.getKey());
            if (StringUtils.isNotBlank(splitVal)) {
                jsonData.put(splitCol.getValue()[0], splitVal);
            }
        }
    }

    /**
     * 根据给定的val获取对应的行政区划ID
     *
     * @param logs 日志列表，用于记录日志信息。
     * @param val 待查询的值，可能为null或非空字符串。
     * @return 返回查询到的行政区划ID或原val值。如果查询失败，则返回原val值。
     */
    private Object getAdminId(List<String> logs, Object val) {
        // 查询行政区划ID，如果val非空则进行转换，否则为null
        Object adminId = null;
        // '/' is turned into '_' before the name lookup.
        if (val != null) {
            adminId = ORMUtil.getAdminDivisionByName(((String)val).replace('/', '_'));
        }

        // 如果查询到行政区划ID，将其赋值为val
        if (StringUtils.isNotBlank(adminId)) {
            // When the lookup finds a value, that result replaces the text. Otherwise the original
            // text is kept and the miss is logged.
            val = adminId;
        } else {
            // 记录行政区划不存在的日志信息
            logs.add(ResManager.loadKDString("行政区划“", "ImportEntityMapping_4", "hrmp-hbp-formplugin") + val
                + ResManager.loadKDString("”不存在", "ImportEntityMapping_5", "hrmp-hbp-formplugin"));
        }

        // 返回处理后的val值
        return val;
    }

    /**
     *
     * @param row 行数据，键为列索引，值为单元格内容。
     * @param flexVal 用于存储弹性域字段值的哈希映射。
     * @param colIndex 列索引字典，键为列索引，值为[导入属性, 列显示名]数组。
     *
     * 本函数遍历列索引字典，检查每个索引对应的单元格是否非空，
     * 如果不为空，则从列显示名中取出弹性域字段名，并将单元格值填充到flexVal映射中。
     */
    private void putFlexValItem(Map<Integer, String> row, Map<String, Object> flexVal, Map<Integer, String[]> colIndex) {

        // The display name must contain a dot, because its second segment is the flex field name.
        // Example: {5: ["number", "Aux.dept"]} with cell "D1" gives {"dept":
        // {"importprop":"number","number":"D1"}}, and an empty suffix gives {"dept":"D1"}. The
        // first column with a suffix sets importprop, and later ones only add keys.
        for (Entry<Integer, String[]> entry : colIndex.entrySet()) {
            Object cellVal = row.get(entry.getKey());
            if (StringUtils.isNotBlank(cellVal)) {
                String[] columnInfoArray = entry.getValue();
                String[] columnArray = columnInfoArray[1].split("\\.");
                String flexColName = columnArray[1];
                String importprop = columnInfoArray[0];
                if (StringUtils.isNotBlank(importprop)) {
                    Map<String, Object> item = (Map<String, Object>)flexVal.get(flexColName);
                    if (item == null) {
                        item = new HashMap<>();
                        
                        item.put("importprop", importprop);
                        flexVal.put(flexColName, item);
                    }
                    item.put(entry.getValue()[0], cellVal);
                } else {
                    flexVal.put(flexColName, cellVal);
                }
            }

        }

    }

    /**
     * 判断当前实体是否为空。
     * 通过检查实体中各个字段的值是否都为空来确定实体是否为空。
     *
     * @param row 行数据映射，键为列索引，值为单元格内容。
     * @return 如果所有字段都为空，返回true；否则返回false。
     */
    public boolean isEntityEmpty(Map<Integer, String> row) {
        // Only each column's primary cell is checked. Group columns and entry columns are ignored.
        boolean isEmpty = true;
        for (Map.Entry<String, ImportEntityMapping.ColInfo> entry : cols.entrySet()) {
            if (StringUtils.isNotBlank(row.get(entry.getValue().getIndex()))) {
                isEmpty = false;
                break;
            }
        }
        return isEmpty;
    }
}
