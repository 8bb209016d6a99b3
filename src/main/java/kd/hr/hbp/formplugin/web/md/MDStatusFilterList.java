/*
 * Removes the first list filter whose property is "status", so the list is not narrowed by record
 * status; a null or empty filter list, or one without such a filter, is left unchanged.
 */
package kd.hr.hbp.formplugin.web.md;

import java.util.List;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

/**
 * 数据状态过滤
 */
public class MDStatusFilterList extends AbstractListPlugin {
    @Override
    public void setFilter(SetFilterEvent e) {

        // 删除状态字段的过滤条件
        int i = 0;
        boolean isExist = false;
        List<QFilter> qFilters = e.getQFilters();
        if (qFilters != null && qFilters.size() > 0) {
            for (QFilter qFilter : qFilters) {
                if (qFilter != null && qFilter.getProperty().equals("status")) {
                    isExist = true;
                    break;
                }
                i++;
            }
        }

        if (isExist) {
            // i counts the filters checked before the match, so it is the index of the first
            // "status" filter, and only that one entry is removed even if more exist.
            e.getQFilters().remove(i);
        }
    }
}
