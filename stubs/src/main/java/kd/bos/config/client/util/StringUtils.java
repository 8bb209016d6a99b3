// Stand-in of the platform: text helpers of the configuration client.
package kd.bos.config.client.util;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
