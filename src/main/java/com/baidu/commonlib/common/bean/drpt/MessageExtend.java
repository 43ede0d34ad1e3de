/*
 * Extension part of a push message with short-named fields: two ints, a string-to-string map and a
 * long, with no logic.
 */
package com.baidu.commonlib.common.bean.drpt;

import com.baidu.commonlib.INonProguard;

import java.io.Serializable;
import java.util.Map;

public class MessageExtend implements INonProguard, Serializable {
    public int t;

    public Map<String, String> d;

    public int n;

    public long cs;
}
