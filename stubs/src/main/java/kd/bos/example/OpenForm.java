// Stand-in of the platform (the host's part): opens a shipped form with custom parameters and prints what it shows.
package kd.bos.example;

import kd.bos.form.FormShowParameter;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.field.FieldEdit;
import kd.bos.mvc.FormRuntime;
import kd.bos.mvc.form.FormView;

/**
 * Usage: OpenForm formId [key=value ...]; true/false pass as Boolean, whole numbers as Long, the rest as text.
 */
public class OpenForm {

    public static void main(String[] args) {
        if (args.length == 0) {
            System.out.println("Usage: OpenForm <formId> [key=value ...]  e.g. hbp_contactscard contactsName=Ann");
            return;
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(args[0]);
        for (int i = 1; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            parameter.setCustomParam(args[i].substring(0, eq), toValue(args[i].substring(eq + 1)));
        }
        FormView view = FormRuntime.open(parameter);
        System.out.println("Form " + args[0] + " (" + view.getMetadata().getCaption() + ")");
        for (String key : view.getMetadata().getControls().keySet()) {
            print(view, key);
        }
        for (String key : view.getMetadata().getFields().keySet()) {
            print(view, key);
        }
        for (String message : view.getMessages()) {
            System.out.println("message: " + message);
        }
    }

    private static Object toValue(String text) {
        if ("true".equals(text) || "false".equals(text)) {
            return Boolean.valueOf(text);
        }
        return text.matches("-?\\d+") ? (Object) Long.valueOf(text) : text;
    }

    private static void print(FormView view, String key) {
        Control control = view.getControl(key);
        StringBuilder line = new StringBuilder("  ").append(key);
        if (control instanceof Label) {
            line.append(" text=").append(((Label) control).getText());
        } else if (control instanceof Container) {
            line.append(" background=").append(((Container) control).getBackgroundImg());
        } else if (control instanceof FieldEdit) {
            if (((FieldEdit) control).getCaption() != null) {
                line.append(" caption=").append(((FieldEdit) control).getCaption());
            }
            line.append(" value=").append(view.getModel().getValue(key));
        }
        if (!view.isVisible(key)) {
            line.append(" (hidden)");
        }
        System.out.println(line);
    }
}
