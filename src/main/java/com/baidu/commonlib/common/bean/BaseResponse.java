package com.baidu.commonlib.common.bean;

import com.baidu.commonlib.INonProguard;

/**
 * A JSON reply: {"header": {...}, "body": ...}.
 */
public class BaseResponse<T> implements INonProguard {
    public ResHeader header;
    public T body;
}
