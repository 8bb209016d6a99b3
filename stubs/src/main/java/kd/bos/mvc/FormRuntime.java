// Stand-in of the platform: the host that finds a form's metadata, opens its view and keeps the open views by page id.
package kd.bos.mvc;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.common.io.ByteStreams;

import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;

public final class FormRuntime {
    private static final Map<String, FormMetadata> REGISTERED = new HashMap<>();
    private static final Map<String, FormView> OPEN_VIEWS = new LinkedHashMap<>();
    private static int pageCount;

    private FormRuntime() {
    }

    /** Registers (or replaces) a form's metadata; its caption also goes to FormMetadataCache. */
    public static void register(FormMetadata metadata) {
        REGISTERED.put(metadata.getFormId(), metadata);
        if (metadata.getCaption() != null) {
            FormMetadataCache.registerCaption(metadata.getFormId(), metadata.getCaption());
        }
    }

    /** A registered form, else the view shipped in forms/<formId>.json, else a plain form with no plug-ins. */
    public static FormMetadata getMetadata(String formId) {
        FormMetadata metadata = REGISTERED.get(formId);
        if (metadata != null) {
            return metadata;
        }
        InputStream in = FormRuntime.class.getClassLoader().getResourceAsStream("forms/" + formId + ".json");
        if (in == null) {
            return new FormMetadata(formId);
        }
        try (InputStream json = in) {
            metadata = FormMetadata.fromJson(formId, new String(ByteStreams.toByteArray(json), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the view of " + formId, e);
        }
        register(metadata);
        return metadata;
    }

    /** Opens the form the parameter names: creates its view, model and plug-ins and fires the open events. */
    @SuppressWarnings("unchecked")
    public static <T extends FormView> T open(FormShowParameter parameter) {
        FormMetadata metadata = getMetadata(parameter.getFormId());
        String viewClass = metadata.getViewClass();
        if (viewClass == null) {
            viewClass = parameter instanceof ListShowParameter ? "kd.bos.mvc.list.ListView" : FormView.class.getName();
        }
        FormView view;
        try {
            view = (FormView) Class.forName(viewClass).getConstructor(FormMetadata.class, FormShowParameter.class)
                    .newInstance(metadata, parameter);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create the view " + viewClass, e);
        }
        parameter.setPageId("page" + (++pageCount));
        OPEN_VIEWS.put(parameter.getPageId(), view);
        view.open();
        return (T) view;
    }

    /** The open view of that page, or null. */
    public static FormView getView(String pageId) {
        return pageId == null ? null : OPEN_VIEWS.get(pageId);
    }

    /** Host: a view that closed leaves the open views. */
    public static void closed(FormView view) {
        OPEN_VIEWS.remove(view.getPageId());
    }

    /** Forgets the registered forms and the open views. */
    public static void reset() {
        REGISTERED.clear();
        OPEN_VIEWS.clear();
        pageCount = 0;
    }
}
