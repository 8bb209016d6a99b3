// Stand-in of the platform: an administrative division field.
package kd.bos.entity.property;

public class AdminDivisionProp extends FieldProp {

    public AdminDivisionProp(String name) {
        super(name);
    }
}
