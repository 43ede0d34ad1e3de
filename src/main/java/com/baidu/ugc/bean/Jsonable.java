package com.baidu.ugc.bean;

import org.json.JSONObject;

/**
 * A bean that writes itself to JSON and reads itself back from JSON text.
 */
public interface Jsonable {

    JSONObject toJson();

    /**
     * Returns false when the text is not JSON.
     */
    boolean parse(String json);
}
