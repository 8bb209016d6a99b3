/*
 * Builds list filters from HRFilterFieldInfo items and limits common filter columns to a given set
 * of choices. assembleQFilterInfo joins one condition per item with and. For adminorg items it
 * gets the current user's organization ids from a supplied function; the one-argument form fetches
 * them from the hbss app's IHBSSService through HRMServiceHelper. setSchemefilterF7FiledRange
 * fills the combo items of matching columns from rows that have a name and an id.
 */
package kd.hr.hbp.formplugin.web.util;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.field.ComboItem;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.HRFilterFieldInfo;
import kd.hr.hbp.common.model.HRFilterFieldItemInfo;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * HR列表通用过滤工具
 */
public class HRCommonFilterTool {

    /**
     * 按过滤字段信息拼接过滤条件：每个过滤项一个条件，全部取交集；没有过滤项时返回null
     * adminorg：字段限定在当前用户权限档案的行政组织内；hrbu、custom：过滤项自带的条件
     *
     * @param hrFilterFieldInfo 过滤字段信息
     * @return 过滤条件
     */
    public static QFilter assembleQFilterInfo(HRFilterFieldInfo hrFilterFieldInfo) {
        return assembleQFilterInfo(hrFilterFieldInfo, userId -> HRMServiceHelper.invokeHRMPService("hbss",
                "IHBSSService", "getOrgListFromPermFiles", new Object[] {userId}));
    }

    /**
     * 同上，adminorg过滤项的行政组织由adminOrgIds按当前用户id查出
     *
     * @param hrFilterFieldInfo 过滤字段信息
     * @param adminOrgIds       当前用户id到行政组织id集合
     * @return 过滤条件
     */
    public static QFilter assembleQFilterInfo(HRFilterFieldInfo hrFilterFieldInfo, Function<Long, Object> adminOrgIds) {
        QFilter result = null;
        // A null info or a null item list gives null, just as a list with no usable items does, so
        // callers must accept a null filter.
        if (hrFilterFieldInfo == null || hrFilterFieldInfo.getFilterFieldItemInfoList() == null) {
            return result;
        }
        for (HRFilterFieldItemInfo itemInfo : hrFilterFieldInfo.getFilterFieldItemInfoList()) {
            QFilter filter;
            if (HRStringUtils.equals(itemInfo.getFilterType(), "adminorg")) {
                // The user id is read for each adminorg item, and the function is called once per
                // such item.
                Long userId = Long.valueOf(RequestContext.get().getUserId());
                filter = new QFilter(itemInfo.getFilterPropName(), "in", adminOrgIds.apply(userId));
            } else {
                filter = itemInfo.getFilter();
            }
            // Items without a filter add nothing, and that includes a non-adminorg item built from
            // a field name. For an adminorg item on org plus a custom item with filter F, the
            // result is org in the ids and F.
            if (filter != null) {
                result = result == null ? filter : result.and(filter);
            }
        }
        return result;
    }

    /**
     * 过滤方案中该字段的常用过滤列（.name 或 .number 列）只能从给定数据中选择：标题为名称，值为id
     *
     * @param filterColumnList 常用过滤列
     * @param fieldName        字段名
     * @param data             可选数据
     */
    public static void setSchemefilterF7FiledRange(List<FilterColumn> filterColumnList, String fieldName,
            DynamicObject[] data) {
        for (FilterColumn filterColumn : filterColumnList) {
            String columnName = filterColumn.getFieldName();
            // For fieldName org, both org.name and org.number match, and each gets its own list
            // built from the same rows.
            if (!(filterColumn instanceof CommonFilterColumn) || !(HRStringUtils.equals(fieldName + ".name", columnName)
                    || HRStringUtils.equals(fieldName + ".number", columnName))) {
                continue;
            }
            List<ComboItem> comboItems = new ArrayList<>();
            for (DynamicObject row : data) {
                ComboItem item = new ComboItem();
                item.setCaption(new LocaleString(row.getString("name")));
                // The combo value is the row's id as text, and the caption shows its name.
                item.setValue(String.valueOf(row.get("id")));
                comboItems.add(item);
            }
            ((CommonFilterColumn) filterColumn).setComboItems(comboItems);
        }
    }
}
