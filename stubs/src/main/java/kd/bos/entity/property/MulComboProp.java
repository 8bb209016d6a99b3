// Stand-in of the platform: a multi-select drop-down field.
package kd.bos.entity.property;

import java.util.List;

import kd.bos.entity.ValueMapItem;

public class MulComboProp extends ComboProp {

    public MulComboProp(String name, List<ValueMapItem> items) {
        super(name, items);
    }
}
