/*
 * Plain data holder for a push alert's title, body text and launch image string, with no logic.
 */
package com.baidu.commonlib.common.bean.drpt;

import com.baidu.commonlib.INonProguard;

import java.io.Serializable;

public class Alert implements INonProguard, Serializable {
    public String title;

    public String body;

    public String launchImage;
}
