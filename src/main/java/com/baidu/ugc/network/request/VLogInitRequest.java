/*
 * Calls vlog/init for the recorder initialisation data, with a body holding only the method name
 * as sign, and builds a RecordInitBean from the data object of a status-0 response. It extends
 * HttpRequest directly, so BaseRequest's envelope walk and sign storage do not apply, and caching
 * is off.
 */
package com.baidu.ugc.network.request;

import android.text.TextUtils;
import android.util.Log;

import com.baidu.ugc.bean.RecordInitBean;
import com.baidu.ugc.network.HttpRequest;
import com.baidu.ugc.post.PostConstant;

import org.json.JSONException;
import org.json.JSONObject;

public class VLogInitRequest extends HttpRequest<RecordInitBean> {

    public VLogInitRequest() {
        this.mUrl = getMethodParamKey();
        this.mData = createRequestData();
    }

    protected JSONObject createRequestData() {
        JSONObject object = new JSONObject();
        try {
            object.put("sign", "vlog/init");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    @Override
    public RecordInitBean parse(String data) {
        if(TextUtils.isEmpty(data)) {
            return null;
        }

        if (PostConstant.DEBUG) {
            // The full raw response is logged only while PostConstant.DEBUG is set.
            Log.d(PostConstant.TAG,"拍摄器初始化接口成功 data = " + data);
        }


        try {
            JSONObject json = new JSONObject(data);
            return parseData(json);
        } catch (Exception e) {
            return null;
        }
    }

    protected RecordInitBean parseData(Object data) {
        if (data != null && data instanceof JSONObject) {
            JSONObject object = (JSONObject) data;
            // A missing status reads as 0 here, so only an explicit non-zero value rejects the
            // response.
            int status = object.optInt("status");
            if (status != 0)
                return null;

            JSONObject dataObject = object.optJSONObject("data");
            if (dataObject == null)
                return null;

            return RecordInitBean.parseData(dataObject);
        }
        return null;
    }

    protected String getMethodParamKey() {
        return "vlog/init";
    }

    @Override
    public boolean useCache() {
        //不需要缓存
        return false;
    }
}
