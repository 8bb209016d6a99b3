// Stand-in of the platform: the metadata of a flex panel, a container laying out its items.
package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.metadata.form.ControlAp;

public class FlexPanelAp extends ControlAp {

    private final List<ControlAp> items = new ArrayList<>();
    private boolean wrap;
    private String direction;
    private String alignItems;
    private String justifyContent;

    public List<ControlAp> getItems() {
        return items;
    }

    public void setWrap(boolean wrap) {
        this.wrap = wrap;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setAlignItems(String alignItems) {
        this.alignItems = alignItems;
    }

    public void setJustifyContent(String justifyContent) {
        this.justifyContent = justifyContent;
    }

    @Override
    protected String getType() {
        return "flexpanel";
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> map = super.createControl();
        map.put("wrap", wrap);
        map.put("direction", direction);
        map.put("alignItems", alignItems);
        map.put("justifyContent", justifyContent);
        List<Map<String, Object>> itemMaps = new ArrayList<>(items.size());
        for (ControlAp item : items) {
            itemMaps.add(item.createControl());
        }
        map.put("items", itemMaps);
        return map;
    }

    /** A Container holding the runtime control of each item. */
    @Override
    protected Control createRuntimeControl() {
        Container container = new Container();
        for (ControlAp item : items) {
            container.getItems().add(item.buildRuntimeControl());
        }
        return container;
    }
}
