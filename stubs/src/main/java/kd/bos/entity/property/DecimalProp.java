// Stand-in of the platform: a decimal number field.
package kd.bos.entity.property;

public class DecimalProp extends FieldProp {

    public DecimalProp(String name) {
        super(name);
    }
}
