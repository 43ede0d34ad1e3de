/*
 * Builds the JSON body for a camera-data request and unwraps a nested response envelope for the
 * subclass. The constructor fixes the cache file, URL and body from the subclass hooks. parse and
 * saveToCache both run the raw text through getJSONData, which walks status, data, a code object
 * and ugc_video, stores the returned sign in shared preferences, and yields the inner data value.
 * That stored sign is sent back in a later request body only while the cache file exists and
 * useCache is true.
 */
package com.baidu.ugc.network.request;

import com.baidu.minivideo.a.b_2;
import com.baidu.ugc.Config;
import com.baidu.ugc.network.HttpRequest;
import com.baidu.ugc.ui.manager.UgcFileManager;
import com.baidu.ugc.utils.LogUtils;
import com.baidu.ugc.utils.SpUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequest<T> extends HttpRequest<T>
{
    private String mCacheName;

    public BaseRequest(String cacheName)
    {
        // Assigned before the cache file is built because getRequestKey reads it; the hooks called
        // below run before any subclass field is set, so overrides must return values that need no
        // subclass state.
        this.mCacheName = cacheName;
        // For FaceRequest(1, 2) the key is "face" plus "1-2", giving the file face1-2_cache in the
        // network directory.
        mCacheFile = new File(UgcFileManager.getPrivateCaptureRootChildDir("network"), getRequestKey() + "_cache");

        mUrl = getMethodParamKey();
        mData = createRequestData();
    }

    public boolean hasCache()
    {
        return mCacheFile.exists();
    }

    protected JSONObject createRequestData()
    {
        JSONObject object = new JSONObject();
        try
        {
            String sign = SpUtils.getString(getKey() +"_sign");
            object.put("sign", sign == null || mCacheFile.exists() == false || useCache() == false ? "" : sign);
            object.put("type", getKey());
            object.put("brand", "baiduar");
            object.put("sdk_version", b_2.c());   // sdk version
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return object;
    }

    @Override
    public T parse(String data)
    {
        Object res = getJSONData(data);
        if (res != null)
            return parseData(res);
        else
            return null;
    }

    private Object getJSONData(String data)
    {
        try
        {
            if ((Config.DEBUG)) LogUtils.d("CaptureBrige", "response = " + data);
            JSONObject object = new JSONObject(data);
            // A missing status defaults to -1, so it is rejected like any other non-zero status.
            int status = object.optInt("status", -1);
            if (status != 0)
                return null;

            JSONObject dataObject = object.optJSONObject("data");
            if (dataObject == null)
                return null;

            JSONObject typeObject = dataObject.optJSONObject(getJSONCode());
            if (typeObject == null)
                return null;

            JSONObject ugcObject = typeObject.optJSONObject("ugc_video");
            if (ugcObject == null)
                return null;

            String sign = ugcObject.optString("sign");
            // optString gives an empty string when sign is absent, and that empty value still
            // replaces the stored one.
            SpUtils.putString(getKey() + "_sign", sign);
            return ugcObject.opt("data");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void saveToCache(String data)
    {
        // Only responses that unwrap to a non-null data value reach the cache; the check stores
        // the sign a second time as a side effect.
        if(getJSONData(data) != null)
            super.saveToCache(data);
    }

    protected String getRequestKey()
    {
        return getKey() + mCacheName;
    }

    protected String getJSONCode()
    {
        return "602";
    }

    public abstract String getKey();

    protected abstract String getMethodParamKey();

    protected abstract T parseData(Object data);
}
