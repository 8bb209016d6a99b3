// Stand-in of the platform: a short text (varchar) field.
package kd.bos.entity.property;

public class VarcharProp extends FieldProp {

    public VarcharProp(String name) {
        super(name);
    }
}
