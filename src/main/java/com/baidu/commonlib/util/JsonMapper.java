/*
 * Converts objects to and from JSON text through one Jackson ObjectMapper that all calls share and
 * that is configured once, when the class loads.
 */
package com.baidu.commonlib.util;

import java.io.IOException;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;

/**
 * Json转换工具类
 */
public abstract class JsonMapper {

    private final static ObjectMapper mapper = new ObjectMapper();
    static {
        // Objects with no serializable properties become {} instead of causing an error, and JSON
        // fields with no matching property are ignored on reading.
        mapper.configure(
                SerializationConfig.Feature.FAIL_ON_EMPTY_BEANS, false
        );
        mapper.configure(
                DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false
        );
    }

    public final static String toJson(Object obj) throws IOException {
        return mapper.writeValueAsString(obj);
    }

    public final static <T> T fromJson(String json, Class<T> clazz) throws IOException {
        return mapper.readValue(json, clazz);
    }
}
