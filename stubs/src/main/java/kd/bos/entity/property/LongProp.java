// Stand-in of the platform: a long integer field, such as the primary key id.
package kd.bos.entity.property;

public class LongProp extends FieldProp {

    public LongProp(String name) {
        super(name);
    }
}
