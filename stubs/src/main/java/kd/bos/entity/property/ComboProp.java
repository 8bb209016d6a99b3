// Stand-in of the platform: a drop-down (combo) field with its items.
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ValueMapItem;

public class ComboProp extends FieldProp {
    private final List<ValueMapItem> comboItems;

    public ComboProp(String name, List<ValueMapItem> items) {
        super(name);
        this.comboItems = items == null ? new ArrayList<>() : items;
    }

    public List<ValueMapItem> getComboItems() {
        return comboItems;
    }
}
