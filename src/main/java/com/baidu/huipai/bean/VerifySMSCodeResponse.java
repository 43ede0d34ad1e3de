/*
 * Adds the reset token to the base reply's code and detail fields.
 */
package com.baidu.huipai.bean;

/**
 * 校验短信验证码的返回：成功时带有重设密码所需的 token
 */
public class VerifySMSCodeResponse extends ForgetPasswordBaseResponse {
    public String token;

    public String getToken() {
        return token;
    }
}
