/*
 * Turns any Throwable into an ApiException whose code names a class of failure: -2 for parse
 * failures, -6 for connection, unknown-host and timeout failures, and -1 for everything else. The
 * original message is carried over, and the message is logged before conversion.
 */
package com.baidu.commonlib.common;

import android.net.ParseException;

import com.baidu.commonlib.util.Logger;
import com.google.gson.JsonParseException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;

/**
 * 异常工具类，转换以下异常
 * JsonParseException或JSONException或ParseException ==> -2
 * ConnectException ==> -6
 * UnknownHostException或SocketTimeoutException ==> -6
 * 一般异常 ==> -1
 */

public class ExceptionConverter
{
    public static ApiException toApiException(Throwable exception)
    {
        // exception must be non-null, since getMessage is called on it here and again in each
        // branch.
        Logger.log("CustomException", "CustomException : " + exception.getMessage());
        // The instanceof checks also match subclasses, and the first matching branch wins.
        if (exception instanceof JsonParseException
                || exception instanceof JSONException
                || exception instanceof ParseException)
        {
            return new ApiException(-2L, exception.getMessage());
        }
        else if (exception instanceof ConnectException)
        {
            return new ApiException(-6L, exception.getMessage());
        }
        else if (exception instanceof UnknownHostException || exception instanceof SocketTimeoutException)
        {
            return new ApiException(-6L, exception.getMessage());
        }
        else
        {
            return new ApiException(-1L, exception.getMessage());
        }
    }
}
