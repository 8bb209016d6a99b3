// Stand-in of the platform: the view of an open list: the bill form's rows that pass every filter, the selection, operations on the selected rows, filter F7s.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerInitEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.list.plugin.AbstractMobListPlugin;
import kd.bos.mvc.FormMetadata;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ListView extends FormView {
    public static final String FILTER_CONTAINER = "filtercontainerap";
    private final List<FilterColumn> commonFilterColumns = new ArrayList<>();
    private final List<DynamicObject> rows = new ArrayList<>();
    private final ListSelectedRowCollection selection = new ListSelectedRowCollection();
    private List<QFilter> nodeFilters = Collections.emptyList();

    /** Every list has the filter container, declared by its form or not. */
    public ListView(FormMetadata metadata, FormShowParameter showParameter) {
        super(metadata, showParameter);
        if (!metadata.getControls().containsKey(FILTER_CONTAINER)) {
            FilterContainer filterContainer = new FilterContainer();
            filterContainer.setKey(FILTER_CONTAINER);
            filterContainer.setView(this);
            createControlIndex(Collections.singletonList(filterContainer));
        }
    }

    /** The bill form of the list (its rows' entity). */
    @Override
    public String getEntityId() {
        if (showParameter instanceof ListShowParameter && ((ListShowParameter) showParameter).getBillFormId() != null) {
            return ((ListShowParameter) showParameter).getBillFormId();
        }
        return super.getEntityId();
    }

    /** filterContainerInit with the common filter columns the list form declares, then the rows. */
    @Override
    protected void loadData() {
        for (String fieldName : metadata.getFilterColumns()) {
            commonFilterColumns.add(new CommonFilterColumn(fieldName));
        }
        FilterContainerInitArgs args = new FilterContainerInitArgs(this, new FilterContainerInitEvent(commonFilterColumns));
        firePlugins(p -> {
            if (p instanceof AbstractListPlugin) {
                ((AbstractListPlugin) p).filterContainerInit(args);
            }
        });
        loadRows();
    }

    /** setFilter on the plug-ins in order, on one list; then the rows passing those and the base filter. */
    private void loadRows() {
        List<QFilter> qFilters = new ArrayList<>();
        SetFilterEvent e = new SetFilterEvent(this, qFilters);
        firePlugins(p -> {
            if (p instanceof AbstractListPlugin) {
                ((AbstractListPlugin) p).setFilter(e);
            } else if (p instanceof AbstractMobListPlugin) {
                ((AbstractMobListPlugin) p).setFilter(e);
            }
        });
        List<QFilter> filters = new ArrayList<>(e.getQFilters());
        if (showParameter instanceof ListShowParameter) {
            ListFilterParameter base = ((ListShowParameter) showParameter).getListFilterParameter();
            filters.add(base.getFilter());
            filters.addAll(base.getQFilters());
        }
        filters.addAll(nodeFilters);
        filters.removeIf(Objects::isNull);
        rows.clear();
        rows.addAll(Arrays.asList(BusinessDataServiceHelper.load(getEntityId(), null, filters.toArray(new QFilter[0]))));
    }

    /** The filters of the current tree node (a tree list sets them). */
    protected void setNodeFilters(List<QFilter> nodeFilters) {
        this.nodeFilters = nodeFilters;
    }

    /** Reloads the rows (the plug-ins' setFilter runs again). */
    public void refresh() {
        loadRows();
    }

    /** The rows the list shows. */
    public List<DynamicObject> getRows() {
        return rows;
    }

    public List<FilterColumn> getCommonFilterColumns() {
        return commonFilterColumns;
    }

    /** Host: the user selects shown rows by their ids. */
    public void select(Object... pks) {
        for (Object pk : pks) {
            DynamicObject row = shownRow(pk);
            if (row == null) {
                throw new IllegalArgumentException("The list shows no row " + pk);
            }
            selection.add(new ListSelectedRow(row.getPkValue()));
        }
    }

    private DynamicObject shownRow(Object pk) {
        for (DynamicObject row : rows) {
            if (String.valueOf(row.getPkValue()).equals(String.valueOf(pk))) {
                return row;
            }
        }
        return null;
    }

    public void clearSelection() {
        selection.clear();
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selection;
    }

    /** The row selected last. */
    @Override
    protected ListSelectedRow getFocusRow() {
        return selection.isEmpty() ? null : selection.get(selection.size() - 1);
    }

    /** delete removes the selected rows from the store; other operations as on a form. */
    @Override
    protected OperationResult execute(FormOperate operate) {
        if (!"delete".equals(operate.getOperateType())) {
            return super.execute(operate);
        }
        List<DynamicObject> selected = new ArrayList<>();
        for (ListSelectedRow row : selection) {
            selected.add(shownRow(row.getPrimaryKeyValue()));
        }
        return new OperationServiceImpl().localInvokeOperation("delete", selected.toArray(new DynamicObject[0]),
                operate.getOption());
    }

    /**
     * Host: the user opens the F7 of a basedata filter field (e.g. "org.name"): the filter container's
     * listeners hear BeforeFilterF7SelectEvent, then the F7 list of the base entity opens as a look-up
     * with the event's QFilters and custom parameters.
     */
    public ListView showFilterF7(String fieldName) {
        MainEntityType type = getModel().getDataEntityType();
        IDataEntityProperty property = type == null ? null : type.getProperty(fieldName.split("\\.")[0]);
        if (!(property instanceof BasedataProp)) {
            throw new IllegalArgumentException("No basedata field " + fieldName + " in " + getEntityId());
        }
        String refEntityId = ((BasedataProp) property).getBaseEntityId();
        FilterContainer filterContainer = getControl(FILTER_CONTAINER);
        BeforeFilterF7SelectEvent evt = new BeforeFilterF7SelectEvent(filterContainer, fieldName, refEntityId);
        for (BeforeFilterF7SelectListener listener : new ArrayList<>(filterContainer.getBeforeF7SelectListeners())) {
            listener.beforeF7Select(evt);
        }
        ListShowParameter f7 = new ListShowParameter();
        f7.setFormId(refEntityId);
        f7.setBillFormId(refEntityId);
        f7.setLookUp(true);
        f7.setAppId(showParameter.getAppId());
        f7.getOpenStyle().setShowType(ShowType.Modal);
        f7.setCustomParams(evt.getCustomParams());
        f7.getListFilterParameter().getQFilters().addAll(evt.getQfilters());
        showForm(f7);
        return (ListView) getShownForms().get(getShownForms().size() - 1);
    }
}
