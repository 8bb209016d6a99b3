/*
 * Converts objects to JSON text and flat JSON object text to a map of strings with fastjson,
 * reporting failures as IOException.
 */
package kd.hr.hbp.common.util;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

/**
 * JSON工具
 */
public class HRJSONUtils {

    public static String toString(Object obj) throws IOException {
        try {
            return JSON.toJSONString(obj);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * JSON对象文本转为键值均为文本的Map；不是JSON对象时抛IOException
     */
    public static Map<String, String> convertJSONObjectToMap(String json) throws IOException {
        JSONObject object;
        try {
            object = JSON.parseObject(json);
        } catch (JSONException | ClassCastException e) {
            throw new IOException(e);
        }
        Map<String, String> map = new LinkedHashMap<>();
        // When parsing yields null, the map is returned empty.
        if (object != null) {
            for (Map.Entry<String, Object> entry : object.entrySet()) {
                // Each value becomes its toString text, so the number 5 becomes "5" and a nested
                // object becomes its JSON text; null values stay null.
                map.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
            }
        }
        return map;
    }
}
