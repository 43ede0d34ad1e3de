package com.baidu.commonlib.common.bean;

import com.baidu.commonlib.INonProguard;

/**
 * Reply of doLogin: retcode 0 is success, st the session token, ucid the user id.
 */
public class DoLoginResponse implements INonProguard {
    public int retcode;
    public String retmsg;
    public String st;
    public long ucid;

    public int getRetcode() {
        return retcode;
    }

    public String getRetmsg() {
        return retmsg;
    }

    public String getSt() {
        return st;
    }

    public long getUcid() {
        return ucid;
    }
}
