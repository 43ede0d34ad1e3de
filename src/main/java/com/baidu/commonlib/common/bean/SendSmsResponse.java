package com.baidu.commonlib.common.bean;

import com.baidu.commonlib.INonProguard;

/**
 * Reply of sendSms: retcode 0 means the code was sent.
 */
public class SendSmsResponse implements INonProguard {
    public int retcode;
    public String retmsg;

    public int getRetcode() {
        return retcode;
    }

    public String getRetmsg() {
        return retmsg;
    }
}
