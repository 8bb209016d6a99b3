/*
 * Formats dates with a pattern and parses date text by trying six fixed patterns in turn.
 */
package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期时间工具
 */
public class HRDateTimeUtils {
    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
        "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM/dd"};

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 读日期或日期时间文本（yyyy-MM-dd或yyyy/MM/dd，可带HH:mm[:ss]），其他文本抛ParseException
     */
    public static Date parseDate(String text) throws ParseException {
        // Null becomes empty text, which no pattern accepts, so it ends in the ParseException
        // below.
        String value = text == null ? "" : text.trim();
        for (String pattern : PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            // Strict parsing rejects out-of-range parts such as month 13 instead of rolling them
            // over.
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(value, position);
            // The parse must use up the whole text. A date-only pattern that reads just the date
            // part of a text with a time fails this check, and the next pattern is tried.
            if (date != null && position.getIndex() == value.length()) {
                return date;
            }
        }
        throw new ParseException("Unparseable date: " + text, 0);
    }
}
