/*
 * Top-level push message: an aps MessageBody plus a MessageExtend held in field o.
 */
package com.baidu.commonlib.common.bean.drpt;

import com.baidu.commonlib.INonProguard;

import java.io.Serializable;

public class DrptMessage implements INonProguard, Serializable {
    public MessageBody aps;

    public MessageExtend o;
}
