package com.baidu.commonlib.common.bean;

import com.baidu.commonlib.INonProguard;

/**
 * The "header" of a JSON request: user name, session (sent as password) and app token.
 */
public class Header implements INonProguard {
    public String username;
    public String password;
    public String token;
}
