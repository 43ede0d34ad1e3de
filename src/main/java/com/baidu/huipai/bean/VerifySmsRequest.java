package com.baidu.huipai.bean;

import com.baidu.commonlib.INonProguard;

/**
 * Body of verifySms (SMS login): the code typed, and the login session (ucid, st) it belongs to.
 */
public class VerifySmsRequest implements INonProguard {
    public String code;
    public long ucid;
    public String st;

    public void setCode(String code) {
        this.code = code;
    }

    public void setUcid(long ucid) {
        this.ucid = ucid;
    }

    public void setSt(String st) {
        this.st = st;
    }
}
