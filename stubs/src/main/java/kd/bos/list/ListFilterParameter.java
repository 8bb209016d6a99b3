// Stand-in of the platform: the base filter a list is opened with; its rows must pass it besides the plug-ins' filters.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class ListFilterParameter {
    private QFilter filter;
    private final List<QFilter> qFilters = new ArrayList<>();

    public QFilter getFilter() {
        return filter;
    }

    public void setFilter(QFilter filter) {
        this.filter = filter;
    }

    /** Further filters (an F7 list gets those its opener's listeners gave). */
    public List<QFilter> getQFilters() {
        return qFilters;
    }
}
