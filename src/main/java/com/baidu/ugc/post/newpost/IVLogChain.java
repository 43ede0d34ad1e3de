/*
 * Contract for one step of a video post pipeline: handle() runs the step, next() takes another
 * chain, and the listener receives status, progress, success, failure and chain-finished events.
 */
package com.baidu.ugc.post.newpost;

import com.baidu.ugc.editvideo.data.VideoItemData;
import com.baidu.ugc.log.ErrorLogInfo;
import com.baidu.ugc.log.PageInfo;

public interface IVLogChain {

    interface OnStateChangedListener {
        void onStatusChanged(int status);

        void onProgressChanged(int progress, int max);

        void onSuccess(VideoItemData videoItemData);

        void onFail(String code, IVLogChain chain, ErrorLogInfo errorLogInfo, PageInfo pageInfo);

        void onChainFinished(int chainType);
    }

    void handle();

    void next(IVLogChain chain);
}
