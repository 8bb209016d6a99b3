// Stand-in of the platform: a multi-language text field.
package kd.bos.entity.property;

public class MuliLangTextProp extends FieldProp {

    public MuliLangTextProp(String name) {
        super(name);
    }
}
