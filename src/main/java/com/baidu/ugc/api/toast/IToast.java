package com.baidu.ugc.api.toast;

public interface IToast {

    /**
     * duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    void showToastMessage(String message, int duration);
}
