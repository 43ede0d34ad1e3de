/*
 * Builds the views of an editing timeline: one frame container per media item, a video container
 * when the item's type is 1 and an image container otherwise, plus an add button. Every view made
 * by one controller gets the id BASE_ID plus a counter that rises by one per view, so the first
 * view gets 100001.
 */
package com.baidu.ugc.editvideo.view.shaft.controller;

import android.content.Context;

import com.baidu.minivideo.effect.core.a.j;
import com.baidu.ugc.editvideo.data.MultiMediaData;
import com.baidu.ugc.editvideo.view.shaft.AddFrameContainerButton;
import com.baidu.ugc.editvideo.view.shaft.FrameContainer;
import com.baidu.ugc.editvideo.view.shaft.ImageFrameContainer;
import com.baidu.ugc.editvideo.view.shaft.VideoFrameContainer;
import com.baidu.ugc.utils.LogUtils;

import java.lang.ref.WeakReference;

/**
 * 时间轴帧容器生成类
 */

public class VideoShaftController {

    /**
     * Held weakly; get() returns null once the context has been collected.
     */
    private WeakReference<Context> mWrf;
    private static final int BASE_ID = 100000;
    /**
     * Shared by all three builders, so ids stay distinct across the videos, images and buttons of
     * this controller.
     */
    private int offsetId = 0;

    public VideoShaftController(Context context) {
        mWrf = new WeakReference<>(context);
    }

    private long startLog = 0;

    public FrameContainer generateFrameContainer(MultiMediaData data,
                 j mediaTransition, boolean isEnd) {
        FrameContainer fc;
        startLog = System.currentTimeMillis();
        // Any type other than 1, including unknown ones, takes the image path.
        if (data.type == 1) {
            fc = generateVideoFrameContainer(data, mediaTransition, isEnd);
        } else {
            fc = generateImageFrameContainer(data, mediaTransition, isEnd);
        }
        long endLog = System.currentTimeMillis();
        // The logged time covers only the build of this one container, in milliseconds.
        LogUtils.e("VideoShaftController", "generateFrameContainer->useL:" + (endLog - startLog));
        return fc;
    }

    private VideoFrameContainer generateVideoFrameContainer(MultiMediaData data,
                j transition, boolean isEnd) {
        VideoFrameContainer vfc = new VideoFrameContainer(mWrf.get());
        ++offsetId;
        vfc.setId(BASE_ID + offsetId);
        vfc.setEnd(isEnd);
        vfc.setMediaTransition(transition);
        vfc.generateFrame(data);
        return vfc;
    }

    private ImageFrameContainer generateImageFrameContainer(MultiMediaData data,
                    j transition, boolean isEnd) {
        ImageFrameContainer imfc = new ImageFrameContainer(mWrf.get());
        ++offsetId;
        imfc.setId(BASE_ID + offsetId);
        imfc.setEnd(isEnd);
        imfc.setMediaTransition(transition);
        imfc.generateFrame(data);
        return imfc;
    }

    public AddFrameContainerButton generateAddFrameContainerButton() {
        AddFrameContainerButton afb = new AddFrameContainerButton(mWrf.get());
        ++offsetId;
        afb.setId(BASE_ID + offsetId);
        return afb;
    }


}
