/*
 * Wraps a JSON string in an envelope object with a "header" part, holding the user name, session
 * id and a stored token, and a "body" part parsed from the input. Subclasses can override
 * buildHeader or parseBody to change either part.
 */
package com.baidu.commonlib.common;

import com.baidu.commonlib.DataManager;
import com.baidu.commonlib.util.ConfigUtil;
import com.baidu.commonlib.common.callback.StringTransformer;

import org.json.JSONObject;

/**
 * 加入登录态等信息
 */

public class JsonRequestBuilder implements StringTransformer
{
    @Override
    public String transform(String server)
    {
        JSONObject jSubmitData = new JSONObject();
        // Errors are printed and swallowed. If the body fails to parse, put with a null value
        // leaves no "body" key, so input "x" yields only {"header":{...}}.
        try
        {
            jSubmitData.put("header", buildHeader());
            jSubmitData.put("body", parseBody(server));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return jSubmitData.toString();
    }

    protected JSONObject buildHeader()
    {
        JSONObject header = new JSONObject();
        // An exception on any put keeps the keys set before it and skips every later one.
        try
        {
            header.put("username", DataManager.getInstance().getUserName());
            header.put("password", DataManager.getInstance().sessionID);
            header.put("token", ConfigUtil.getValue(DataManager.getInstance().getContext(), "token"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return header;
    }

    protected JSONObject parseBody(String str)
    {
        try
        {
            return new JSONObject(str);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }
}
