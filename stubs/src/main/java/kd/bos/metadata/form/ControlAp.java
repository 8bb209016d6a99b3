// Stand-in of the platform: the design-time metadata of a control, sent to the client as a map.
package kd.bos.metadata.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;

public abstract class ControlAp {

    private String id;
    private String key;
    private LocaleString name;
    private LocaleString height;
    private Style style;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public void setHeight(LocaleString height) {
        this.height = height;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    /** The control type the client draws, e.g. "label". */
    protected abstract String getType();

    /** The metadata map: id (the key when no id was set), key, type, name, height, style, and what the subclass adds. */
    public Map<String, Object> createControl() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id != null ? id : key);
        map.put("key", key);
        map.put("type", getType());
        if (name != null) {
            map.put("name", name.toString());
        }
        if (height != null) {
            map.put("height", height.toString());
        }
        if (style != null) {
            map.put("style", style.createControl());
        }
        return map;
    }

    /** The server-side control of this metadata, keyed as the metadata. */
    public Control buildRuntimeControl() {
        Control control = createRuntimeControl();
        control.setKey(key);
        return control;
    }

    protected Control createRuntimeControl() {
        return new Control();
    }
}
