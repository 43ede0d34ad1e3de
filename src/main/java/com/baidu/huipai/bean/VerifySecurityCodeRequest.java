/*
 * Holds the three values the image-code check sends. securityCode is the text the user reads from
 * the image in GetSecurityCodeResponse.
 */
package com.baidu.huipai.bean;

import com.baidu.commonlib.INonProguard;

/**
 * 忘记密码第一步：校验图片安全码，sessionId 为获取该图片时返回的会话
 */
public class VerifySecurityCodeRequest implements INonProguard {
    public String userName;
    public String securityCode;
    public String sessionId;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
