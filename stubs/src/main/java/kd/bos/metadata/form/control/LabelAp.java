// Stand-in of the platform: the metadata of a label (its text is the name).
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.metadata.form.ControlAp;

public class LabelAp extends ControlAp {

    private int fontSize;
    private boolean clickable;
    private String foreColor;

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }

    @Override
    protected String getType() {
        return "label";
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> map = super.createControl();
        map.put("fontSize", fontSize);
        map.put("clickable", clickable);
        if (foreColor != null) {
            map.put("foreColor", foreColor);
        }
        return map;
    }

    @Override
    protected Control createRuntimeControl() {
        return new Label();
    }
}
