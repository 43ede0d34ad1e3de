package com.baidu.commonlib.common.bean;

import com.baidu.commonlib.INonProguard;

/**
 * Reply of the SMS code check: retcode 0 means the code was right.
 */
public class VerifySmsResponse implements INonProguard {
    public int retcode;
    public String retmsg;

    public int getRetcode() {
        return retcode;
    }

    public String getRetmsg() {
        return retmsg;
    }
}
