// Stand-in of the platform: the view of an open form; runs its plug-ins' events and keeps what it shows.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.ext.form.control.MapControl;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoCheckDataPermissionArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.Modify;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.FormMetadata;
import kd.bos.mvc.FormRuntime;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;

public class FormView implements IFormView {
    private static final Map<String, String> CONTROL_TYPES = new HashMap<>();

    static {
        CONTROL_TYPES.put("control", Control.class.getName());
        CONTROL_TYPES.put("label", "kd.bos.form.control.Label");
        CONTROL_TYPES.put("container", Container.class.getName());
        CONTROL_TYPES.put("vector", "kd.bos.form.control.Vector");
        CONTROL_TYPES.put("field", "kd.bos.form.field.FieldEdit");
        CONTROL_TYPES.put("map", MapControl.class.getName());
        CONTROL_TYPES.put("filtercontainer", "kd.bos.filter.FilterContainer");
        CONTROL_TYPES.put("treeview", "kd.bos.form.control.TreeView");
    }

    protected final FormMetadata metadata;
    protected final FormShowParameter showParameter;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private DataModel model;
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, Control> controlIndex = new HashMap<>();
    private final Map<String, Boolean> visibility = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> controlMetadata = new LinkedHashMap<>();
    private final List<Map<String, Object>> customControlMetas = new ArrayList<>();
    private final Map<String, String> pageCache = new HashMap<>();
    private final List<String> messages = new ArrayList<>();
    private final List<Confirm> confirms = new ArrayList<>();
    private final List<FormView> shownForms = new ArrayList<>();
    private final Map<String, FormView> containerForms = new LinkedHashMap<>();
    private Object returnData;
    private boolean closed;

    public FormView(FormMetadata metadata, FormShowParameter showParameter) {
        this.metadata = metadata;
        this.showParameter = showParameter;
    }

    /**
     * Host: creates the model and the plug-ins, then fires initialize, registerListener,
     * loadCustomControlMetas, loadData (the hook a list fills), beforeBindData, afterBindData.
     */
    public void open() {
        model = createModel();
        for (String pluginClass : metadata.getPlugins()) {
            AbstractFormPlugin plugin;
            try {
                plugin = (AbstractFormPlugin) Class.forName(pluginClass).getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create the plug-in " + pluginClass, e);
            }
            plugin.setView(this);
            plugins.add(plugin);
        }
        firePlugins(AbstractFormPlugin::initialize);
        EventObject registerEvent = new EventObject(this);
        firePlugins(p -> p.registerListener(registerEvent));
        LoadCustomControlMetasArgs metasArgs = new LoadCustomControlMetasArgs(showParameter, customControlMetas);
        firePlugins(p -> p.loadCustomControlMetas(metasArgs));
        applyVisibility(customControlMetas);
        loadData();
        EventObject bindEvent = new EventObject(this);
        firePlugins(p -> p.beforeBindData(bindEvent));
        firePlugins(p -> p.afterBindData(bindEvent));
    }

    /** The model over the form's entity: a registered entity type, else the form's own fields. */
    protected DataModel createModel() {
        MainEntityType type = null;
        try {
            type = MetadataServiceHelper.getDataEntityType(getEntityId());
        } catch (RuntimeException notRegistered) {
            type = null;
        }
        if (type == null && !metadata.getFields().isEmpty()) {
            type = metadata.buildEntityType();
        }
        return new DataModel(type);
    }

    /** Loads the record of a bill show parameter's pk id into the model; a list overrides this to load its rows. */
    protected void loadData() {
        MainEntityType type = model.getDataEntityType();
        if (!(showParameter instanceof BillShowParameter) || type == null) {
            return;
        }
        Object pkId = ((BillShowParameter) showParameter).getPkId();
        if (pkId == null) {
            return;
        }
        DynamicObject[] rows = BusinessDataServiceHelper.load(type.getName(), null,
                new QFilter[]{new QFilter("id", "=", pkId)});
        if (rows.length > 0) {
            model.setDataEntity(rows[0]);
        }
    }

    /** Fires an event on every plug-in, in their order. */
    protected void firePlugins(Consumer<AbstractFormPlugin> event) {
        for (AbstractFormPlugin plugin : new ArrayList<>(plugins)) {
            event.accept(plugin);
        }
    }

    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    public FormMetadata getMetadata() {
        return metadata;
    }

    @Override
    public String getPageId() {
        return showParameter.getPageId();
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public DataModel getModel() {
        return model;
    }

    @Override
    public String getEntityId() {
        return metadata.getEntityId();
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return pageCache.get(key);
            }

            @Override
            public void put(String key, String value) {
                pageCache.put(key, value);
            }
        };
    }

    /** The control the metadata declares (fields of the form's entity are field edits), else one indexed by createControlIndex, else one a plug-in gives in onGetControl. */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control control = controls.get(key);
        if (control == null) {
            control = createControl(key);
            if (control == null) {
                control = controlIndex.get(key);
                if (control != null) {
                    return (T) control;
                }
                OnGetControlArgs args = new OnGetControlArgs(this, key);
                firePlugins(p -> p.onGetControl(args));
                control = args.getControl();
            }
            if (control != null) {
                controls.put(key, control);
            }
        }
        return (T) control;
    }

    private Control createControl(String key) {
        String type = metadata.getControls().get(key);
        if (type == null && (metadata.getFields().containsKey(key) || (model.getDataEntityType() != null
                && model.getDataEntityType().getProperty(key) != null))) {
            type = "field";
        }
        if (type == null) {
            return null;
        }
        String className = CONTROL_TYPES.containsKey(type) ? CONTROL_TYPES.get(type) : type;
        Control control;
        try {
            control = (Control) Class.forName(className).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create the control " + key + " of type " + type, e);
        }
        control.setKey(key);
        control.setView(this);
        return control;
    }

    @Override
    public void createControlIndex(List<Control> controlList) {
        for (Control control : controlList) {
            if (control.getKey() != null) {
                controlIndex.put(control.getKey(), control);
            }
            if (control instanceof Container) {
                createControlIndex(((Container) control).getItems());
            }
        }
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            // Only records the flag for getVisible and isVisible to read back, unlike the
            // platform's view, which also sends it to the client to show or hide the control.
            visibility.put(key, visible);
        }
    }

    /** What setVisible (or a meta with vi 0) last set for the key; null when nothing did. */
    public Boolean getVisible(String key) {
        return visibility.get(key);
    }

    /** Shown unless hidden. */
    public boolean isVisible(String key) {
        return !Boolean.FALSE.equals(visibility.get(key));
    }

    private void applyVisibility(List<Map<String, Object>> metas) {
        for (Map<String, Object> meta : metas) {
            Object vi = meta.get("vi");
            if (vi instanceof Number && ((Number) vi).intValue() == 0) {
                setVisible(Boolean.FALSE, String.valueOf(meta.get("id")));
            }
            Object items = meta.get("items");
            if (items instanceof List) {
                List<Map<String, Object>> children = new ArrayList<>();
                for (Object item : (List<?>) items) {
                    if (item instanceof Map) {
                        children.add((Map<String, Object>) item);
                    }
                }
                applyVisibility(children);
            }
        }
    }

    /** The metas the plug-ins added in loadCustomControlMetas. */
    public List<Map<String, Object>> getCustomControlMetas() {
        return customControlMetas;
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> meta) {
        // Only keeps the map for getControlMetadata to return, unlike the platform's view, which
        // sends the new metadata to the client.
        controlMetadata.put(key, meta);
    }

    /** The metadata last given to updateControlMetadata for the key. */
    public Map<String, Object> getControlMetadata(String key) {
        return controlMetadata.get(key);
    }

    /** Opens the child with this view as its parent; InContainer records it under the target key. */
    @Override
    public void showForm(FormShowParameter parameter) {
        parameter.setParentPageId(getPageId());
        FormView child = FormRuntime.open(parameter);
        shownForms.add(child);
        if (parameter.getOpenStyle().getShowType() == ShowType.InContainer) {
            containerForms.put(parameter.getOpenStyle().getTargetKey(), child);
        }
    }

    public List<FormView> getShownForms() {
        return shownForms;
    }

    /** The form last shown in the container of that key. */
    public FormView getContainerForm(String targetKey) {
        return containerForms.get(targetKey);
    }

    public FormView getParentView() {
        return FormRuntime.getView(showParameter.getParentPageId());
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return FormRuntime.getView(pageId);
    }

    @Override
    public void showMessage(String message) {
        // Only records the message for getMessages to return, unlike the platform's view, which
        // shows it to the user on the client.
        messages.add(message);
    }

    public List<String> getMessages() {
        return messages;
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes confirmType,
                            ConfirmCallBackListener listener, Map<Integer, String> buttonNames) {
        // Only records the box: detail, options and confirmType are dropped and nothing is shown,
        // unlike the platform's view, which shows the confirm on the client. The answer comes only
        // from a call to answerConfirm.
        confirms.add(new Confirm(message, listener, buttonNames));
    }

    public List<Confirm> getConfirms() {
        return confirms;
    }

    /** Host: the user answers the last confirm shown; its listener's plug-in gets confirmCallBack. */
    public void answerConfirm(MessageBoxResult result) {
        Confirm confirm = confirms.get(confirms.size() - 1);
        Object plugin = confirm.getListener().getPlugin();
        if (plugin instanceof AbstractFormPlugin) {
            ((AbstractFormPlugin) plugin).confirmCallBack(
                    new MessageBoxClosedEvent(this, confirm.getListener().getCallBackId(), result));
        }
    }

    @Override
    public void returnDataToParent(Object data) {
        this.returnData = data;
    }

    public Object getReturnData() {
        return returnData;
    }

    /** beforeClosed (a cancel keeps the form open); then the close callback's plug-in hears it with the returned data. */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        BeforeClosedEvent event = new BeforeClosedEvent(this, true);
        firePlugins(p -> p.beforeClosed(event));
        if (event.isCancel()) {
            return;
        }
        closed = true;
        FormView parent = getParentView();
        FormRuntime.closed(this);
        if (parent != null && showParameter.getCloseCallBack() != null
                && showParameter.getCloseCallBack().getPlugin() instanceof ICloseCallBack) {
            ((ICloseCallBack) showParameter.getCloseCallBack().getPlugin()).closedCallBack(
                    new ClosedCallBackEvent(parent, showParameter.getCloseCallBack().getActionId(), returnData));
        }
    }

    public boolean isClosed() {
        return closed;
    }

    /** Host: the user clicks the control: beforeClick, then click, on its click listeners. */
    public void click(String key) {
        Control control = getControl(key);
        List<ClickListener> listeners = new ArrayList<>(control.getClickListeners());
        BeforeClickEvent before = new BeforeClickEvent(control);
        for (ClickListener listener : listeners) {
            listener.beforeClick(before);
        }
        EventObject evt = new EventObject(control);
        for (ClickListener listener : listeners) {
            listener.click(evt);
        }
    }

    /** Host: the user picks a point on the map control of that key. */
    public void selectMapPoint(String key, Map<String, Object> point) {
        ((MapControl) getControl(key)).select(point);
    }

    public OperationResult invokeOperation(String key) {
        return invokeOperation(key, OperateOption.create());
    }

    /**
     * Host: runs the operation: beforeCheckDataPermission (its cancel stops it and shows its message),
     * beforeDoOperation (can cancel), the operation, afterDoOperation. A stopped operation reports no success.
     */
    public OperationResult invokeOperation(String key, OperateOption option) {
        FormOperate operate = createOperate(key, option);
        BeforeDoCheckDataPermissionArgs permArgs = new BeforeDoCheckDataPermissionArgs(operate, getSelectedRows());
        firePlugins(p -> p.beforeCheckDataPermission(permArgs));
        if (permArgs.isCancel()) {
            showMessage(permArgs.getCancelMessage());
            return failed();
        }
        BeforeDoOperationEventArgs beforeArgs = new BeforeDoOperationEventArgs(operate);
        firePlugins(p -> p.beforeDoOperation(beforeArgs));
        if (beforeArgs.isCancel()) {
            return failed();
        }
        OperationResult result = execute(operate);
        AfterDoOperationEventArgs afterArgs = new AfterDoOperationEventArgs(operate, result);
        firePlugins(p -> p.afterDoOperation(afterArgs));
        return result;
    }

    private static OperationResult failed() {
        OperationResult result = new OperationResult();
        result.setSuccess(false);
        return result;
    }

    /** The operation as the metadata declares it (type modify gives a Modify on the focus row). */
    protected FormOperate createOperate(String key, OperateOption option) {
        FormMetadata.Operation declared = metadata.getOperation(key);
        String type = declared == null ? key : declared.getType();
        FormOperate operate;
        if ("modify".equals(type)) {
            Modify modify = new Modify();
            modify.setListFocusRow(getFocusRow());
            operate = modify;
        } else {
            operate = new FormOperate();
        }
        operate.setOperateKey(key);
        operate.setOperateType(type);
        operate.setOperateName(new LocaleString(declared == null ? key : declared.getName()));
        operate.setOption(option);
        operate.setEntityId(getEntityId());
        if (declared != null) {
            operate.setPermissionItemId(declared.getPermissionItemId());
            operate.setPermissionEntityId(declared.getPermissionEntityId());
        }
        operate.setView(this);
        return operate;
    }

    /** The operation itself: save stores the model's data entity; other types do nothing. A list overrides this. */
    protected OperationResult execute(FormOperate operate) {
        if ("save".equals(operate.getOperateType())) {
            return new OperationServiceImpl().localInvokeOperation("save",
                    new DynamicObject[]{model.getDataEntity()}, operate.getOption());
        }
        OperationResult result = new OperationResult();
        result.setSuccess(true);
        return result;
    }

    /** The rows an operation works on (a list gives its selection). */
    protected ListSelectedRowCollection getSelectedRows() {
        return new ListSelectedRowCollection();
    }

    /** The focus row of a modify operation (a list gives its own). */
    protected ListSelectedRow getFocusRow() {
        return null;
    }

    /** A confirm box shown to the user. */
    public static class Confirm {
        private final String message;
        private final ConfirmCallBackListener listener;
        private final Map<Integer, String> buttonNames;

        Confirm(String message, ConfirmCallBackListener listener, Map<Integer, String> buttonNames) {
            this.message = message;
            this.listener = listener;
            this.buttonNames = buttonNames;
        }

        public String getMessage() {
            return message;
        }

        public ConfirmCallBackListener getListener() {
            return listener;
        }

        public Map<Integer, String> getButtonNames() {
            return buttonNames;
        }
    }
}
