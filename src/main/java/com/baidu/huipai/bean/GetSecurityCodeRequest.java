/*
 * Body of the first reset call, which sends only the user name.
 */
package com.baidu.huipai.bean;

import com.baidu.commonlib.INonProguard;

/**
 * 忘记密码第一步：获取图片安全码
 */
public class GetSecurityCodeRequest implements INonProguard {
    public String userName;

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
