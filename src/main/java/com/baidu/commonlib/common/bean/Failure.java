package com.baidu.commonlib.common.bean;

import com.baidu.commonlib.INonProguard;

/**
 * One entry of a reply header's failure list: an error code and its text.
 */
public class Failure implements INonProguard {
    public long code;
    public String message;

    public long getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
