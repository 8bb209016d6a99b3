// Stand-in of the platform: a property of an entity type (name, position in the type, display name).
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty {

    String getName();

    int getOrdinal();

    LocaleString getDisplayName();
}
