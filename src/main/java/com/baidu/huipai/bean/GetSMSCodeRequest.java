/*
 * JSON body of the reset step that texts a code to a phone. The setters only store values, so any
 * field left unset is sent as null.
 */
package com.baidu.huipai.bean;

import com.baidu.commonlib.INonProguard;

/**
 * 忘记密码第二步：向账号绑定的手机发送短信验证码
 */
public class GetSMSCodeRequest implements INonProguard {
    public String userName;
    public String phone;
    public String sessionId;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
