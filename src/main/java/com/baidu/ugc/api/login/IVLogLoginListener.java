/*
 * Gets a login's outcome, success or cancel, each with a data string.
 */
package com.baidu.ugc.api.login;

public interface IVLogLoginListener {

    void onSuccess(String data);

    void onCancel(String data);
}
