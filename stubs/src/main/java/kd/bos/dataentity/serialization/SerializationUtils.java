// Stand-in of the platform: JSON serialization of values (a QFilter in its own serialized form).
package kd.bos.dataentity.serialization;

import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.bos.orm.query.QFilter;

public class SerializationUtils {

    public static String toJsonString(Object obj) {
        return obj instanceof QFilter ? ((QFilter) obj).toSerializedString() : JSON.toJSONString(obj);
    }

    @SuppressWarnings("unchecked")
    public static <T> T fromJsonString(String json, Class<T> cls) {
        return cls == QFilter.class ? (T) QFilter.fromSerializedString(json) : JSON.parseObject(json, cls);
    }

    public static <T> List<T> fromJsonStringToList(String json, Class<T> cls) {
        return JSON.parseArray(json, cls);
    }
}
