/*
 * Fetches template details for one id from vlog/templatedetail, sending the method name as sign
 * along with the id. parse accepts a response only when status is 0 and a data object exists, then
 * leaves the mapping to TemplateTailBean.parseData; caching is switched off.
 */
package com.baidu.ugc.network.request;

import android.text.TextUtils;

import com.baidu.ugc.bean.TemplateTailBean;
import com.baidu.ugc.network.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class KSongTemplateRequest extends HttpRequest<TemplateTailBean> {

    private String id;

    public KSongTemplateRequest(String id) {
        // Set before createRequestData runs, since the body reads it.
        this.id = id;
        this.mUrl = getMethodParamKey();
        this.mData = createRequestData();
    }

    protected JSONObject createRequestData() {
        JSONObject object = new JSONObject();
        try {
            object.put("sign", "vlog/templatedetail");
            object.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    @Override
    public TemplateTailBean parse(String data) {
        if(TextUtils.isEmpty(data)) {
            return null;
        }

        // Malformed JSON and any exception thrown while building the bean both come back as null.
        try {
            JSONObject json = new JSONObject(data);
            return parseData(json);
        } catch (Exception e) {
            return null;
        }
    }

    protected TemplateTailBean parseData(Object data) {
        if (data != null && data instanceof JSONObject) {
            JSONObject object = (JSONObject) data;
            // With no default given, a missing status reads as 0 and passes this check.
            int status = object.optInt("status");
            if (status != 0)
                return null;

            JSONObject dataObject = object.optJSONObject("data");
            if (dataObject == null)
                return null;

            return TemplateTailBean.parseData(dataObject);
        }
        return null;
    }

    protected String getMethodParamKey() {
        return "vlog/templatedetail";
    }

    @Override
    public boolean useCache() {
        //不需要缓存
        return false;
    }
}
