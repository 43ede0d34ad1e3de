/*
 * Holds the aps part of a push message: an Alert, a badge number, a sound name and a category
 * string.
 */
package com.baidu.commonlib.common.bean.drpt;

import com.baidu.commonlib.INonProguard;

import java.io.Serializable;

public class MessageBody implements INonProguard, Serializable {
    public Alert alert;

    public int badge;

    public String sound;

    public String category;
}
