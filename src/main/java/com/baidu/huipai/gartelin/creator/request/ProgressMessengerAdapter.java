/*
 * Forwards upload lifecycle callbacks from the SDK onto the default EventBus. Each callback wraps
 * its JSON payload in a new PairBuilder whose index marks the stage (1 start, 4 progress, 2
 * success, 3 fail) and posts it to whatever subscribers are registered.
 */
package com.baidu.huipai.gartelin.creator.request;

import com.baidu.huipai.gartelin.framework.PairBuilder;
import com.baidu.ugc.api.post.IProgressMessenger;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ProgressMessengerAdapter implements IProgressMessenger {

    @Override
    public void uploadStart(JSONObject jsonObject) {
        // A null payload is dropped, so no event is posted for that stage.
        if (jsonObject == null) {
            return;
        }
        final PairBuilder builder = new PairBuilder();
        builder.setIndex(1);
        builder.setValue(jsonObject);
        EventBus.getDefault().post(builder);
    }

    @Override
    public void uploadProgress(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        final PairBuilder builder = new PairBuilder();
        // Progress uses 4 rather than the next number after start; subscribers must match these
        // exact index values.
        builder.setIndex(4);
        builder.setValue(jsonObject);
        EventBus.getDefault().post(builder);
    }

    @Override
    public void uploadSuccess(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        final PairBuilder builder = new PairBuilder();
        builder.setIndex(2);
        builder.setValue(jsonObject);
        EventBus.getDefault().post(builder);
    }

    @Override
    public void uploadFail(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        final PairBuilder builder = new PairBuilder();
        builder.setIndex(3);
        builder.setValue(jsonObject);
        EventBus.getDefault().post(builder);
    }
}
