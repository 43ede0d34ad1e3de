package com.baidu.ugc.ar;

import org.json.JSONObject;

/**
 * An AR resource item that reads itself from and writes itself to a JSON object.
 */
public interface IJSONAble {

    void parse(JSONObject json);

    JSONObject toJson();
}
