/*
 * JSON body of the reset step that sets the new password. The setters only store values, so any
 * field left unset is sent as null.
 */
package com.baidu.huipai.bean;

import com.baidu.commonlib.INonProguard;

/**
 * 忘记密码第四步：以第三步返回的 token 设置新密码
 */
public class ChangePasswordRequest implements INonProguard {
    public String userName;
    public String password;
    /**
     * The token comes from VerifySMSCodeResponse.getToken after the code check succeeds.
     */
    public String token;
    public String sessionId;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
