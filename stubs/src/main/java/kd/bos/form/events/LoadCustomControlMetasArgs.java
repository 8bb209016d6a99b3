// Stand-in of the platform: the control metas plug-ins add while a form loads; its source is the show parameter.
package kd.bos.form.events;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

public class LoadCustomControlMetasArgs extends EventObject {
    private final List<Map<String, Object>> items;

    public LoadCustomControlMetasArgs(Object source, List<Map<String, Object>> items) {
        super(source);
        this.items = items;
    }

    public List<Map<String, Object>> getItems() {
        return items;
    }
}
