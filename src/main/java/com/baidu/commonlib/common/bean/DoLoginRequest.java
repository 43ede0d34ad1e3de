package com.baidu.commonlib.common.bean;

import com.baidu.commonlib.INonProguard;

/**
 * Body of the doLogin call; imageSsid "-1" means no image captcha.
 */
public class DoLoginRequest implements INonProguard {
    public String password;
    public String imageSsid;

    public void setPassword(String password) {
        this.password = password;
    }

    public void setImageSsid(String imageSsid) {
        this.imageSsid = imageSsid;
    }
}
