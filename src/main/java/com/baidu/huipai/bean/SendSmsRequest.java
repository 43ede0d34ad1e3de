package com.baidu.huipai.bean;

import com.baidu.commonlib.INonProguard;

/**
 * Body of sendSms (SMS login): the phone to text, and the login session (ucid, st) it belongs to.
 */
public class SendSmsRequest implements INonProguard {
    public String strMobile;
    public long ucid;
    public String st;

    public void setStrMobile(String strMobile) {
        this.strMobile = strMobile;
    }

    public void setUcid(long ucid) {
        this.ucid = ucid;
    }

    public void setSt(String st) {
        this.st = st;
    }
}
