// Stand-in of the platform: a flexible (auxiliary dimensions) field.
package kd.bos.entity.property;

public class FlexProp extends FieldProp {

    public FlexProp(String name) {
        super(name);
    }
}
