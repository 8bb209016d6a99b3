// Stand-in of the platform: a text in several languages.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class LocaleString {
    /** The language a plain text is kept under and read in. */
    public static final String DEFAULT_LANG = "zh_CN";

    private final Map<String, String> values = new LinkedHashMap<>();

    public LocaleString() {
    }

    public LocaleString(String value) {
        values.put(DEFAULT_LANG, value);
    }

    public static LocaleString fromMap(Map<String, String> map) {
        LocaleString s = new LocaleString();
        s.values.putAll(map);
        return s;
    }

    public Map<String, String> getValues() {
        return values;
    }

    /**
     * The text in the default language, else the first text there is, else "".
     */
    @Override
    public String toString() {
        String v = values.get(DEFAULT_LANG);
        if (v == null) {
            for (String other : values.values()) {
                if (other != null) {
                    return other;
                }
            }
            return "";
        }
        return v;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LocaleString && values.equals(((LocaleString) o).values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
