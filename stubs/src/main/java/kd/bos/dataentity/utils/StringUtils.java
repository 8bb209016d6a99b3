// Stand-in of the platform: text helpers.
package kd.bos.dataentity.utils;

public class StringUtils {

    /** Null, or a text of blanks only (any other value by its text). */
    public static boolean isBlank(Object obj) {
        return obj == null || obj.toString().trim().isEmpty();
    }

    public static boolean isNotBlank(Object obj) {
        return !isBlank(obj);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
