/*
 * Mutable event carrier holding an int type code and an arbitrary payload object, both set through
 * setters that return the same instance so calls can be chained. The constants hold the type codes
 * and two payload strings for login outcomes.
 */
package com.baidu.ugc.event;

public class VLogEvents {
    public static final int TYPE_AI_ALBUM_ITEM_CLICK = 101;
    public static final int TYPE_AI_ALBUM_APPLY_THEME = 102;
    public static final int VLOG_PUBLISH_ALIVE_CHECK_SUCCESS = 7;
    public static final int VLOG_PUBLISH_ALIVE_CHECK_FAIL = 8;
    public static final int VLOG_START_PUBLISH = 9;
    public static final int VLOG_PUBLISH_SHOW_ALIVE_DIALOG = 10;
    public static final int VLOG_PUBLISH_END = 1000;

    public static final String OBJ_TO_LOGIN_ERROR = "login_error";
    public static final String OBJ_TO_LOGIN_SUCCESS = "login_success";

    public int type;
    public Object obj;

    public VLogEvents setType(int type) {
        this.type = type;
        return this;
    }

    public VLogEvents setObj(Object obj) {
        this.obj = obj;
        return this;
    }
}
