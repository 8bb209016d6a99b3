/*
 * Null-safe string checks and thin wrappers over commons-lang StringUtils.
 */
package kd.hr.hbp.common.util;

import org.apache.commons.lang3.StringUtils;

/**
 * 字符串工具
 */
public class HRStringUtils {

    public static boolean isEmpty(String s) {
        // Only null and zero-length text count as empty; a single space does not.
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * 按分隔符中的任一字符拆分，连续分隔符视为一个；null时为null
     */
    public static String[] split(String s, String separator) {
        // Each character of separator splits on its own, so splitting "a,,b;c" by ",;" gives a, b
        // and c.
        return StringUtils.split(s, separator);
    }

    public static String replace(String text, String search, String replacement) {
        return StringUtils.replace(text, search, replacement);
    }
}
