// Stand-in of the platform: a date-time field.
package kd.bos.entity.property;

public class DateTimeProp extends FieldProp {

    public DateTimeProp(String name) {
        super(name);
    }
}
