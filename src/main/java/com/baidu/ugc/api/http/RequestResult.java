package com.baidu.ugc.api.http;

/**
 * One response: code 0 is success and result holds the response text; -1 is a failure.
 */
public class RequestResult {
    public int code;
    public String result;
}
