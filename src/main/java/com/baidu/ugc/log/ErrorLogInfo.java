package com.baidu.ugc.log;

import com.google.gson.Gson;

/**
 * An error of the post flow: its type, whether it is reported, its name and message. It crosses
 * the remote muxer's binder as JSON, and its toString is the JSON that reports carry.
 */
public class ErrorLogInfo {
    public int type;
    public boolean doReport;
    public String name;
    public String code;
    public String msg;
    public Object extra;

    public ErrorLogInfo() {
    }

    public ErrorLogInfo(int type, String name, String code, String msg, Object extra) {
        this.type = type;
        this.doReport = true;
        this.name = name;
        this.code = code;
        this.msg = msg;
        this.extra = extra;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
