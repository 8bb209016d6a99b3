// Stand-in of the platform: the margin part of a control's style metadata.
package kd.bos.metadata.form;

import java.util.HashMap;
import java.util.Map;

public class Margin {

    private String top;

    public void setTop(String top) {
        this.top = top;
    }

    Map<String, Object> createControl() {
        Map<String, Object> map = new HashMap<>();
        if (top != null) {
            map.put("top", top);
        }
        return map;
    }
}
