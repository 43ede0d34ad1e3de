/*
 * Callbacks for recording progress, back-press handling, the shoot origin and data loading.
 */
package com.baidu.ugc.ui.module.shoot;

public interface RecordControllerListener {
    void onProgress(long duration);

    String getFromShoot();

    boolean onBackPressed();

    void dataLoad();
}
