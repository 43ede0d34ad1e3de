/*
 * Reply fields shared by the password-reset calls. GetSecurityCodeResponse and
 * VerifySMSCodeResponse extend it and add their own fields.
 */
package com.baidu.huipai.bean;

import com.baidu.commonlib.INonProguard;

/**
 * 忘记密码各步骤的返回：code 为 0 表示成功，否则 codeDetail 为提示信息
 */
public class ForgetPasswordBaseResponse implements INonProguard {
    public int code;
    public String codeDetail;

    public int getCode() {
        return code;
    }

    public String getCodeDetail() {
        return codeDetail;
    }
}
