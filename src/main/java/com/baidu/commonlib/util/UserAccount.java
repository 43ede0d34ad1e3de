/*
 * Returns the user name from DataManager's in-memory value, or failing that from preferences under
 * account_key, and caches what it read back into DataManager.
 */
package com.baidu.commonlib.util;

import android.content.Context;

import com.baidu.commonlib.DataManager;

/**
 * 用户信息
 */
public class UserAccount {
    public static int CODE_ONE = 1;
    public static int CODE_ZERO = 0;
    public static int CODE_NEG_ONE = -1;
    public static int CODE_NEG_TWO = -2;

    public static String getUserName2(Context context) {
        String userName = null;
        if (DataManager.getInstance().getUserName() != null && !DataManager.getInstance().getUserName().equals("")) {
            userName = DataManager.getInstance().getUserName();
        } else {
            userName = null;
        }
        if (userName == null || userName.equals("")) {
            // PrefsStore turns a missing or empty entry into null, so null is cached and returned
            // when no name was ever saved.
            userName = PrefsStore.getValue(context, "account_key");
            DataManager.getInstance().setUserName(userName);
        }
        return userName;
    }
}
