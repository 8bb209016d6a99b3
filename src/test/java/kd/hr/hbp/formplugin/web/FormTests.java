package kd.hr.hbp.formplugin.web;

import kd.bos.context.RequestContext;
import kd.bos.db.DataStore;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.container.Container;
import kd.bos.form.control.Label;
import kd.bos.mvc.FormRuntime;
import kd.bos.mvc.form.FormView;
import kd.bos.service.ServiceRegistry;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbss.service.HBSSPermService;

/** What the form tests share: a clean platform, opening a form with custom parameters, reading a label or a panel's background. */
public final class FormTests {

    private FormTests() {
    }

    public static void reset() {
        FormRuntime.reset();
        MetadataServiceHelper.clear();
        DataStore.clear();
        PermissionServiceHelper.clear();
        ServiceRegistry.clear();
        FormMetadataCache.clear();
        HBSSPermService.clear();
        HBSSPermService.install();
        RequestContext.reset();
    }

    /** Sets the form id and the custom parameters given as key, value pairs. */
    public static <P extends FormShowParameter> P param(P p, String formId, Object... params) {
        p.setFormId(formId);
        for (int i = 0; i < params.length; i += 2) {
            p.setCustomParam((String) params[i], params[i + 1]);
        }
        return p;
    }

    public static FormView open(String formId, Object... params) {
        return FormRuntime.open(param(new FormShowParameter(), formId, params));
    }

    public static String text(FormView view, String key) {
        return ((Label) view.getControl(key)).getText();
    }

    public static String background(FormView view, String key) {
        return ((Container) view.getControl(key)).getBackgroundImg();
    }
}
