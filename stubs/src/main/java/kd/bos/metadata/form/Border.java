// Stand-in of the platform: the border part of a control's style metadata.
package kd.bos.metadata.form;

import java.util.HashMap;
import java.util.Map;

public class Border {

    private String left;

    public void setLeft(String left) {
        this.left = left;
    }

    Map<String, Object> createControl() {
        Map<String, Object> map = new HashMap<>();
        if (left != null) {
            map.put("left", left);
        }
        return map;
    }
}
