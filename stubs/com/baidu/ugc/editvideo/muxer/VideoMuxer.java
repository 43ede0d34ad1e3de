// Stands in for the video muxer engine (GL + MediaCodec + MediaMuxer composing the clips, music and
// subtitles into one MP4), which can't run here. A plain stand-in: on its own thread it reports start,
// progress and end, and its output is the muxer data's video (or first clip) copied into the draft
// folder that the caller names before it starts (UgcFileManager's draft file name), so the post
// chain runs on with a real file and its cleanup of that folder leaves the user's clips alone.
package com.baidu.ugc.editvideo.muxer;

import com.baidu.ugc.api.VideoMuxer.OnMuxerListener;
import com.baidu.ugc.editvideo.data.VideoMuxerData;
import com.baidu.ugc.ui.manager.UgcFileManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class VideoMuxer {
    private OnMuxerListener mListener;
    private volatile boolean mInterrupted;

    public void setListener(OnMuxerListener listener) {
        mListener = listener;
    }

    public void startMuxer(final VideoMuxerData data) {
        new Thread("standin-muxer") {
            @Override
            public void run() {
                OnMuxerListener listener = mListener;
                if (listener == null) {
                    return;
                }
                listener.onMuxerStart();
                String source = data.getVideoPath();
                if ((source == null || !new File(source).isFile()) && data.getPhotoDataList() != null
                        && !data.getPhotoDataList().isEmpty()) {
                    source = data.getPhotoDataList().get(0).path;
                }
                if (source == null || !new File(source).isFile()) {
                    listener.onMuxerEnd(null);
                    return;
                }
                listener.onMuxerProgress(50);
                if (mInterrupted) {
                    listener.onMuxerAbord();
                    return;
                }
                String output = null;
                try {
                    File dir = new File(UgcFileManager.getMixVideoAudioAbsolutePath());
                    File out = new File(dir, "muxer_" + System.currentTimeMillis() + ".mp4");
                    Files.copy(new File(source).toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    output = out.getAbsolutePath();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (output != null) {
                    listener.onMuxerProgress(100);
                }
                listener.onMuxerEnd(output);
            }
        }.start();
    }

    public void interruptProcess() {
        mInterrupted = true;
    }
}
