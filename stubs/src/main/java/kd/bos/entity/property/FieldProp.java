// Stand-in of the platform: the common part of a field property (name, ordinal, display name).
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public abstract class FieldProp implements IDataEntityProperty {
    private final String name;
    private int ordinal = -1;
    private LocaleString displayName;

    protected FieldProp(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getOrdinal() {
        return ordinal;
    }

    public void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        return displayName == null ? name : displayName.toString();
    }
}
