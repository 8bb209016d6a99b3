// Stand-in of the platform: collection helpers of the workflow engine.
package kd.bos.workflow.engine.impl.util;

import java.util.Collection;

public class CollectionUtil {

    public static boolean isNotEmpty(Collection<?> c) {
        return c != null && !c.isEmpty();
    }
}
