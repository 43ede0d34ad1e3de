/*
 * Adds the base64 image and its sessionId to the shared code and codeDetail fields.
 */
package com.baidu.huipai.bean;

/**
 * 获取安全码的返回：图片（base64）及校验时要带上的 sessionId
 */
public class GetSecurityCodeResponse extends ForgetPasswordBaseResponse {
    public String sessionId;
    public String image;

    public String getSessionId() {
        return sessionId;
    }

    public String getImage() {
        return image;
    }
}
