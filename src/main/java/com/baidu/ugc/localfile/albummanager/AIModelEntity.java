/*
 * Holds one AI model's md5, download URL and file name. It reads them from JSON and writes them
 * back under the keys model_md5, model_url and model_name.
 */
package com.baidu.ugc.localfile.albummanager;

import android.text.TextUtils;

import com.baidu.ugc.bean.Jsonable;

import org.json.JSONException;
import org.json.JSONObject;

public class AIModelEntity implements Jsonable {
    /**
     * md5值
     */
    public String modelMd5;
    /**
     * 下载路径
     */
    public String modelUrl;
    /**
     * 模型名称
     */
    public String modelName;

    /**
     * Returns false only for a null object. optString turns absent keys into empty strings, so
     * after a true result no field is null.
     */
    public boolean parse(JSONObject json) {
        if (json == null) return false;
        new AIModelEntity();
        modelMd5 = json.optString("model_md5");
        modelName = json.optString("model_name");
        modelUrl = json.optString("model_url");
        return true;
    }

    @Override
    public boolean parse(String string) {
        // Blank or malformed text gives false instead of throwing, because any parse exception is
        // caught here.
        if (TextUtils.isEmpty(string)) return false;
        try {
            return parse(new JSONObject(string));
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public org.json.JSONObject toJson() {
        // org.json's put drops a key whose value is null, so a field that was never set is left
        // out of the output.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("model_md5", modelMd5);
            jsonObject.put("model_url", modelUrl);
            jsonObject.put("model_name", modelName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
