// Stand-in of the platform: a control's style metadata (border, padding, margin).
package kd.bos.metadata.form;

import java.util.HashMap;
import java.util.Map;

public class Style {

    private Border border;
    private Padding padding;
    private Margin margin;

    public void setBorder(Border border) {
        this.border = border;
    }

    public void setPadding(Padding padding) {
        this.padding = padding;
    }

    public void setMargin(Margin margin) {
        this.margin = margin;
    }

    Map<String, Object> createControl() {
        Map<String, Object> map = new HashMap<>();
        if (border != null) {
            map.put("border", border.createControl());
        }
        if (padding != null) {
            map.put("padding", padding.createControl());
        }
        if (margin != null) {
            map.put("margin", margin.createControl());
        }
        return map;
    }
}
