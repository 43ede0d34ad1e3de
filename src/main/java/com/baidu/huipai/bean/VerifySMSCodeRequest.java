/*
 * Body of the SMS-code check. A reply with code 0 (VerifySMSCodeResponse) carries the token that
 * ChangePasswordRequest then sends.
 */
package com.baidu.huipai.bean;

import com.baidu.commonlib.INonProguard;

/**
 * 忘记密码第三步：校验短信验证码
 */
public class VerifySMSCodeRequest implements INonProguard {
    public String userName;
    public String smsCode;
    public String sessionId;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
