/*
 * Applies time effects (repeat a short segment, play in reverse, or none) to video playback driven
 * by a player data source, and produces the reversed video file that reverse playback needs.
 * onChooseTimeEffect switches effects, and onDrawFrame enforces the repeat loop by seeking back on
 * each frame. Switching between forward and reversed path lists defers the seek until onPrepared
 * fires. Reversal runs off the main thread, either on the whole file or on cropped clips that are
 * reversed one after another and then merged. The shared flags reverseDone and reverseFailed are
 * written by those workers and polled by a main-handler runnable until reversal ends.
 */
package com.baidu.ugc.editvideo.record.renderer;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.baidu.ugc.core.R;
import com.baidu.ugc.download.utils.FileUtils;
import com.baidu.ugc.editvideo.faceunity.gles.FullFrameRect;
import com.baidu.ugc.editvideo.listener.OnEffectErrorListener;
import com.baidu.ugc.editvideo.listener.OnTimeEffectListener;
import com.baidu.ugc.editvideo.listener.OnTimeReverseListener;
import com.baidu.ugc.editvideo.magicmusic.EffectType;
import com.baidu.ugc.editvideo.magicmusic.effect.BaseEffect;
import com.baidu.ugc.editvideo.magicmusic.videoreverse.VideoReverseHelper;
import com.baidu.ugc.editvideo.magicmusic.videoreverse.VideoReverseManager;
import com.baidu.ugc.editvideo.player.IPlayer;
import com.baidu.ugc.editvideo.player.VideoPlayData;
import com.baidu.ugc.editvideo.record.entity.GLViewPortLocation;
import com.baidu.ugc.editvideo.record.source.IDataSourceView;
import com.baidu.ugc.editvideo.record.source.IMediaDataSource;
import com.baidu.ugc.utils.BdFileHelper;
import com.baidu.ugc.utils.BdLog;
import com.baidu.ugc.utils.ListUtils;
import com.baidu.ugc.provided.MToast;
import com.baidu.ugc.utils.Md5;
import com.baidu.ugc.utils.MediaInfoUtil;
import com.baidu.ugc.utils.SafeHandler;
import com.baidu.ugc.utils.VideoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Registered with the data source as a player view so it receives onPrepared, and used as a
 * renderer only to observe frame times; it draws nothing itself.
 */
public class TimeEffectRenderer implements OnTimeEffectListener, IMediaRenderer, IDataSourceView.IPlayerDataSourceView {

    /**
     * Upper bound on extra plays of a repeat segment; with 2, the segment plays once normally and
     * then is jumped back to twice more, three plays in all.
     */
    public static int MAX_REPEAT_COUNT = 2;

    private IMediaDataSource.IPlayerDataSource dataSource;
    private BaseEffect timeEffect;
    /**
     * Jumps back already made for the current repeat segment; reset when playback passes the
     * segment end or an effect is chosen.
     */
    private int repeatCount;
    /**
     * True from a reverse request until the polling runnable sees the result; choosing another
     * effect clears it, which makes the pending poll stop.
     */
    private boolean reversing;

    /**
     * Last effect set or chosen, reported with any error thrown in onDrawFrame.
     */
    private BaseEffect lastEffect;

    /**
     * Source file used for reversal, cleanup and clip naming; stays null if the data source has
     * neither a single path nor a non-empty list.
     */
    private String videoPath;

    public TimeEffectRenderer(IMediaDataSource.IPlayerDataSource dataSource) {
        this.dataSource = dataSource;
        // Registration must happen here so that later path-list switches deliver onPrepared and
        // the pending seek can run.
        this.dataSource.addIPlayerDataSourceView(this);
        if (!TextUtils.isEmpty(dataSource.getVideoPath())) {
            videoPath = dataSource.getVideoPath();
        } else if (!ListUtils.isEmpty(dataSource.getVideoPathList())) {
            // With several clips, only the first clip's path is taken as the source to reverse.
            videoPath = dataSource.getVideoPathList().get(0).videoPath;
        }
    }
    
    private OnEffectErrorListener effectErrorListener;
    private OnTimeReverseListener timeReverseListener;

    public void setEffectErrorListener(OnEffectErrorListener effectErrorListener) {
        this.effectErrorListener = effectErrorListener;
    }

    public void setTimeReverseListener(OnTimeReverseListener timeReverseListener) {
        this.timeReverseListener = timeReverseListener;
    }


    /**
     * Starts reversal ahead of any user request, without toasts; setting beforehand stops a later
     * TIME_REVERSE choice from starting a second reversal.
     */
    public void beforehandReverseVideo() {
        beforehand = true;
        prepareReverse(false);
    }

    public void setOnReverseChangeListener(OnReverseChangeListener reverseChangeListener) {
        this.reverseChangeListener = reverseChangeListener;
    }

    private OnReverseChangeListener reverseChangeListener;

    private boolean reverseDone = false;
    private boolean reverseFailed = false;
    /**
     * Set once in onDestroy; the reverse polling runnable checks it and stops without touching the
     * player.
     */
    private boolean destroyed;

    // list of clipped path
    private List<String> clipPaths = new ArrayList<>();

    // current part of clip reverse
    private int partIndex = 0;

    public void setEffectListener(
            OnChooseTimeEffectListener chooseTimeEffectListener) {
        this.chooseTimeEffectListener = chooseTimeEffectListener;
    }

    /**
     * Told when an effect is applied; the boolean says whether the path list was switched, so the
     * receiver may need to reset the view size.
     */
    private OnChooseTimeEffectListener chooseTimeEffectListener;

    public boolean isReversing() {
        return reversing;
    }

    public BaseEffect getTimeEffect() {
        return timeEffect;
    }

    /**
     * Also records the effect as lastEffect, so error reports from onDrawFrame name it.
     */
    public void setTimeEffect(BaseEffect timeEffect) {
        this.timeEffect = timeEffect;
        lastEffect = timeEffect;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    @Override
    public void onDestroy() {
        // Flag first, so a reverse poll already queued returns instead of applying a result after
        // teardown.
        destroyed = true;
        // Reversed clip outputs are gathered before the clips themselves are deleted, because
        // getReversedPaths derives them from the clip paths.
        deleteFiles(getReversedPaths(clipPaths));
        deleteFiles(clipPaths);
        // Cancels whatever reversal the shared helper is running so workers stop producing files.
        if (VideoReverseManager.getInstance().getReverseHelper() != null) {
            VideoReverseManager.getInstance().getReverseHelper().setCancel(true);
        }
    }

    @Override
    public void onDrawFrame(int textureId, float[] texMatrix) {
        try {
            // Frame callbacks are used as a clock: the current position decides whether the repeat
            // segment must loop.
            int currentPosition = (int) dataSource.getCurrentPosition();
            BaseEffect timeEffect = getTimeEffect();
            if (timeEffect == null) {
                return;
            }
            switch (timeEffect.effectType) {
                case TIME_REPEAT:
                    // jump back to the segment start when playback nears its end
                    if (Math.abs(timeEffect.endTime - currentPosition) < 100
                            && timeEffect.endTime >= currentPosition
                            && repeatCount < TimeEffectRenderer.MAX_REPEAT_COUNT) {
                        repeatCount++;
                        dataSource.seekTo(timeEffect.startTime);
                        if (!dataSource.isPlaying())
                            dataSource.start();
                    }
                    // Once playback passes the segment end, the count resets, so the segment
                    // repeats again if playback later comes back to it.
                    if (timeEffect.endTime < currentPosition) {
                        repeatCount = 0;
                    }
                    break;
                case TIME_REVERSE:
                    break;
                case NO:
                    break;
            }
        } catch (Exception e) {
            BdLog.e(e);
            if (effectErrorListener != null)
                effectErrorListener.onEffectError(e, lastEffect);
        }
    }

    @Override
    public void onChooseTimeEffect(BaseEffect chooseEffect) {
        if (chooseEffect == null || dataSource == null) {
            return;
        }
        lastEffect = chooseEffect;

        boolean needSeek = false;
        BaseEffect oldEffect = getTimeEffect();
        // Playback is paused before any switch; each branch restarts it directly or through the
        // deferred seek in onPrepared.
        dataSource.pause();
        switch (chooseEffect.effectType) {
            case TIME_REPEAT: {
                reversing = false;
                int position = (int) dataSource.getCurrentPosition();
                // Coming from reverse playback, the player still holds the reversed list, so the
                // list must be switched back and the seek deferred.
                needSeek = oldEffect != null && oldEffect.effectType == EffectType.TIME_REVERSE;
                if (needSeek) {
                    // position in the forward video matching the current reversed position
                    int startPosition = (int) (dataSource.getDuration() - position);
                    // Keeps a full segment before the end. Example: duration 10000 and start 9800
                    // differ by 200, so start becomes 8900 and end 9900.
                    if (Math.abs(startPosition - dataSource.getDuration()) < 1100L) {
                        startPosition = (int) dataSource.getDuration() - 1100;
                    }
                    chooseEffect.startTime = startPosition;
                    chooseEffect.endTime = Math.min(startPosition + 1000, (int) dataSource.getDuration());
                    timeEffect = chooseEffect;
                    pendingSeekPosition = startPosition;
                    pendingSeek = true;
                    // After this reload the seek cannot be done yet; onPrepared performs it using
                    // pendingSeekPosition.
                    dataSource.setVideoPathList(VideoPlayData.reversePlayDataList(dataSource.getVideoPathList(), false));
                } else {
                    // The same clamp applies on the forward timeline: position 9500 of 10000
                    // becomes 8900, with the segment ending at 9900.
                    if (Math.abs(position - (int) dataSource.getDuration()) < 1100) {
                        position = (int) dataSource.getDuration() - 1100;
                    }
                    chooseEffect.startTime = position;
                    chooseEffect.endTime = Math.min(position + 1000, (int) dataSource.getDuration());
                    timeEffect = chooseEffect;
                    dataSource.seekTo(position);
                    dataSource.start();
                }
                if (chooseTimeEffectListener != null)
                    chooseTimeEffectListener.onChooseTimeEffect(chooseEffect, needSeek);
                break;
            }
            case NO:
                reversing = false;
                timeEffect = null;
                // Leaving reverse playback means reloading forward paths and starting from 0 once
                // prepared; otherwise the current list simply restarts at 0.
                needSeek = oldEffect != null && oldEffect.effectType == EffectType.TIME_REVERSE;
                if (needSeek) {
                    pendingSeekPosition = 0;
                    pendingSeek = true;
                    dataSource.setVideoPathList(VideoPlayData.reversePlayDataList(dataSource.getVideoPathList(), false));
                } else {
                    dataSource.seekTo(0);
                    dataSource.start();
                }
                if (chooseTimeEffectListener != null)
                    chooseTimeEffectListener.onChooseTimeEffect(chooseEffect, needSeek);
                break;
            case TIME_REVERSE:
                // Choosing reverse again while it is already active only restarts the reversed
                // video from the start.
                if (oldEffect != null && oldEffect.effectType == EffectType.TIME_REVERSE) {
                    dataSource.pause();
                    dataSource.seekTo(0);
                    dataSource.start();
                    break;
                }
                // A reverse request already being polled is not duplicated; this early return also
                // skips the repeatCount reset at the end.
                if (reversing)
                    return;

                reversing = true;
                // If the reversed file is not ready yet, or the last attempt failed, the listener
                // is told reversal is in progress.
                if (!reverseDone || reverseFailed) {
                    if (reverseChangeListener != null) {
                        reverseChangeListener.onReverse();
                    }
                    // A failed attempt is retried; otherwise a new reversal starts only if none
                    // was started in advance or by an earlier request.
                    if (reverseFailed || (!beforehand && !reverseStarted)) {
                        reverseStarted = true;
                        prepareReverse(true);
                    }
                    if (timeReverseListener != null) {
                        timeReverseListener.onTimeReverseUnfinished();
                    }
                }

                final BaseEffect finalOldEffect = oldEffect;
                final BaseEffect finalChooseEffect = chooseEffect;
                // Polls every 100 on the main handler until the shared flags report a result, then
                // applies it unless the user moved on to another effect.
                Runnable reverseRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (destroyed) {
                            return;
                        }
                        // Another effect chosen in the meantime cleared reversing; the poll ends
                        // the progress state and applies nothing.
                        if (!reversing) {
                            if (reverseChangeListener != null) {
                                reverseChangeListener.onReverseDone();
                            }
                            return;
                        }
                        if (reverseDone) {
                            reversing = false;
                            if (reverseChangeListener != null) {
                                reverseChangeListener.onReverseDone();
                            }
                            // A failure shows a toast and leaves the previous effect and path list
                            // in place.
                            if (reverseFailed) {
                                MToast.showToastMessage(R.string.effect_reverse_fail, 3000);
                            } else {
                                // The reverse effect spans the whole video, from 0 to the
                                // duration.
                                finalChooseEffect.startTime = 0;
                                finalChooseEffect.endTime = (int) dataSource.getDuration();
                                timeEffect = finalChooseEffect;

                                pendingSeekPosition = 0;
                                pendingSeek = true;
                                // Switches to the reversed path list; the seek to 0 waits for
                                // onPrepared.
                                dataSource.setVideoPathList(VideoPlayData.reversePlayDataList(dataSource.getVideoPathList(), true));
                                // The size needs resetting only when entering reverse from another
                                // effect.
                                boolean needResetSize = finalOldEffect == null || finalOldEffect.effectType != EffectType.TIME_REVERSE;
                                if (chooseTimeEffectListener != null) {
                                    chooseTimeEffectListener.onChooseTimeEffect(finalChooseEffect, needResetSize);
                                }
                            }
                        } else {
                            SafeHandler.getInst().postDelayed(this, 100);
                        }
                    }
                };
                SafeHandler.getInst().post(reverseRunnable);
                break;
            default:
                break;
        }
        // Every applied choice starts repeat counting afresh.
        repeatCount = 0;
    }


    /**
     * Set when the path list is replaced; the matching seek must wait until the player reports it
     * is prepared again.
     */
    private boolean pendingSeek;
    private int pendingSeekPosition;

    @Override
    public void onPrepared(IPlayer player) {
        // The pending seek is consumed once, so later prepares caused elsewhere do not jump
        // playback.
        if (pendingSeek) {
            dataSource.seekTo(pendingSeekPosition);
            dataSource.start();
            pendingSeek = false;
        }
    }

    /**
     * True once beforehandReverseVideo ran, meaning a reversal is already under way or finished.
     */
    private boolean beforehand;
    private boolean reverseStarted;

    /**
     * Chooses how to build the reversed file, or marks the outcome right away. Every early return
     * sets reverseDone, so a waiting poll always ends.
     */
    private void prepareReverse(boolean needToast) {
        // The free-space check fails first and marks the reversal as failed. When needToast is false, no toast
        // is shown, which covers a reversal started in advance.
        if (BdFileHelper.getAvailableSize() < 629145600L) {
            if (needToast)
                MToast.showToastMessage(R.string.has_not_enough_sdcard_size, 2000);
            // needToast tells a user-initiated request apart from an advance one in the reported
            // error message.
            String message = needToast ? "点击倒放存储空间不足" : "预倒放存储空间不足";
            if (timeReverseListener != null)
                timeReverseListener.onTimeReverseError(new Exception(message));
            reverseDone = true;
            reverseFailed = true;
            return;
        }
        if (TextUtils.isEmpty(videoPath)) {
            reverseDone = true;
            reverseFailed = true;
            return;
        }
        // A reversed file already on disk counts as success, and no work is started.
        if (BdFileHelper.checkFile(VideoReverseHelper.getVideoReversePath(videoPath))) {
            reverseDone = true;
            reverseFailed = false;
            return;
        }
        reverseStartTime = System.currentTimeMillis();
        BdLog.d("reverse_start_time", reverseStartTime + "");
        // Both the duration and the file size must be non-zero, because they drive the clip
        // arithmetic below.
        final int duration = MediaInfoUtil.getVideoDuration(videoPath);
        if (duration == 0) {
            reverseDone = true;
            reverseFailed = true;
            return;
        }
        final long fileSize = BdFileHelper.getFileSize(videoPath);
        if (fileSize == 0) {
            reverseDone = true;
            reverseFailed = true;
            return;
        }
        // Files up to VIDEO_SIZE_THRESHOLD are reversed in one piece; larger ones are first cut
        // into clips on a new thread.
        if (fileSize <= VIDEO_SIZE_THRESHOLD) {
            partIndex = 0;
            reverseWholeVideo(videoPath, needToast);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Whole megabytes and whole seconds, rounded up, feed the clip plan.
                    long fileSizeM = fileSize / 1024 / 1024;
                    long durationS = (long) Math.ceil(duration / 1000f);
                    // 需要分成的片数
                    long count = fileSizeM % 6L == 0 ?
                            fileSizeM / 6L : fileSizeM / 6L + 1;
                    // 每片时长
                    long avg = Math.round(durationS / (fileSizeM / 6.0f));
                    long compose = 1;
                    // Finds the fewest clips of avg seconds that cover the duration, capped at
                    // count. Example: 9 s clips need 4 to reach 30 s.
                    while (compose <= count) {
                        if (compose * avg >= durationS) {
                            break;
                        }
                        compose++;
                    }
                    if (compose > count) {
                        compose = count;
                    }
                    // If one clip covers everything, cropping is pointless and the whole file is
                    // reversed.
                    if (compose == 1) {
                        reverseWholeVideo(videoPath, needToast);
                        return;
                    }
                    count = compose;
                    // Clips are written next to the source file, so cleanTempFiles finds them in
                    // that directory.
                    String parentPath = new File(videoPath).getParent();
                    String tempPath;
                    int cropSuccess = 0;
                    clipPaths.clear();
                    for (int i = 0; i < count; i++) {
                        tempPath = buildClipPath(parentPath, i);
                        clipPaths.add(tempPath);
                        // The last clip ends at the full duration so rounding of avg cannot drop
                        // the tail. Example: clips 0-9, 9-18, 18-27, 27-30.
                        if (i == count - 1) {
                            if (VideoUtils.cropMp4(videoPath, i * avg, durationS, tempPath)) {
                                cropSuccess++;
                            } else {
                                break;
                            }
                        } else {
                            if (VideoUtils.cropMp4(videoPath, i * avg, (i + 1) * avg, tempPath)) {
                                cropSuccess++;
                            } else {
                                break;
                            }
                        }
                    }
                    // 剪切失败
                    if (cropSuccess < count) {
                        deleteFiles(clipPaths);
                        reverseDone = true;
                        reverseFailed = true;
                        return;
                    }
                    BdLog.d("reverse_clip_end_time", System.currentTimeMillis() + "");
                    partIndex = 0;
                    // The chain starts at clip 0; reverseClipParts then advances partIndex itself.
                    reverseClipParts(needToast);
                }
            }).start();
        }
    }

    /**
     * 视频大小阈值, 超过此大小将视频剪切后倒放再合成
     */
    private static final long VIDEO_SIZE_THRESHOLD = 6L * 1024 * 1024;

    private long reverseStartTime;

    @SuppressLint("StaticFieldLeak")
    private void reverseWholeVideo(final String videoPath, final boolean needToast) {
        reverseDone = false;
        reverseFailed = false;
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // Runs before reversing, so leftovers from earlier attempts are removed and any
                // reversal still running is cancelled first.
                cleanTempFiles();
                return VideoReverseManager.getInstance().reverseVideo(
                        videoPath, timeReverseListener, needToast);
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                BdLog.d("reverse_end_time",
                        (System.currentTimeMillis() - reverseStartTime) + "");
                // A null result counts as failure, just like false.
                if (aBoolean == null || !aBoolean) {
                    reverseDone = true;
                    reverseFailed = true;
                } else {
                    reverseDone = true;
                    reverseFailed = false;
                }
            }
        }.execute();
    }


    @SuppressLint("StaticFieldLeak")
    private void reverseClipParts(final boolean needToast) {
        if (clipPaths == null || ListUtils.isEmpty(clipPaths)) {
            return;
        }
        reverseDone = false;
        reverseFailed = false;
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                BdLog.d("reverse_part_" + partIndex + "start_: ", System.currentTimeMillis() + "");
                // Clips whose names carry this video's hash survive this cleanup, so clips still
                // waiting are kept.
                cleanTempFiles();
                return VideoReverseManager.getInstance().reverseVideo(
                        clipPaths.get(partIndex), timeReverseListener, needToast);
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                BdLog.d("reverse_part_" + partIndex + "end_: ", System.currentTimeMillis() + "");
                // Only an explicit false result aborts the chain and deletes the clips; a null
                // result lets it continue.
                if (aBoolean != null && !aBoolean) {
                    deleteFiles(clipPaths);
                    reverseDone = true;
                    reverseFailed = true;
                    partIndex = 0;
                    return;
                }
                if (partIndex == clipPaths.size() - 1) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // 校验倒放文件是否存在
                            if (getReversedPaths(clipPaths).size() != clipPaths.size()) {
                                reverseDone = true;
                                reverseFailed = true;
                                deleteFiles(getReversedPaths(clipPaths));
                                deleteFiles(clipPaths);
                                return;
                            }
                            BdLog.d("reverse_merge_start: ", System.currentTimeMillis() + "");
                            // The reversed clips are merged into the reversed path of the source
                            // file, which prepareReverse later finds and treats as done.
                            boolean success = VideoUtils.mergeVideo(null, getReversedPaths(clipPaths),
                                    VideoReverseHelper.getVideoReversePath(videoPath));
                            BdLog.d("reverse_merge_end: ", System.currentTimeMillis() + "");
                            if (success) {
                                // Clips and their reversed parts are deleted after either outcome;
                                // only the merged file is kept.
                                deleteFiles(getReversedPaths(clipPaths));
                                deleteFiles(clipPaths);
                                BdLog.d("reverse_end_time",
                                        (System.currentTimeMillis() - reverseStartTime) + "");
                                reverseDone = true;
                                reverseFailed = false;
                            } else {
                                reverseDone = true;
                                reverseFailed = true;
                                deleteFiles(getReversedPaths(clipPaths));
                                deleteFiles(clipPaths);
                            }
                        }
                    }).start();
                } else {
                    // Recursion keeps the order: the next clip starts only after this one has
                    // finished.
                    partIndex++;
                    reverseClipParts(needToast);
                }
            }
        }.execute();
    }


    /**
     * 清除掉上次还原未完成的垃圾文件
     */
    private void cleanTempFiles() {
        if (VideoReverseManager.getInstance().getReverseHelper() != null) {
            VideoReverseManager.getInstance().getReverseHelper().setCancel(true);
        }
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        String parentPath = new File(videoPath).getParent();
        File[] files = new File(parentPath).listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            // Clips of other videos are removed, while clips named with this video's hash are
            // kept.
            if (!file.isDirectory() && name.startsWith("mini_reverse_clip_")
                    && !name.contains(Md5.toMd5(videoPath))) {
                BdFileHelper.deleteFile(file);
            } else if (!file.isDirectory() && name.startsWith("temp_mini_reverse_file_")
                    && name.endsWith(".temp")) {
                BdFileHelper.deleteFile(file);
            } else if (!file.isDirectory() && name.startsWith("temp_mini_reverse_file_")
                    && name.endsWith(".temp_reverse")) {
                BdFileHelper.deleteFile(file);
            }
        }
    }

    /**
     * The index keeps clip names unique, and the hash of videoPath marks which source the clip
     * belongs to for cleanTempFiles.
     */
    private String buildClipPath(String dir, int index) {
        return dir + "/mini_reverse_clip_" + index
                + "_" + Md5.toMd5(videoPath) + ".mp4";
    }

    /**
     * Null or empty lists are ignored; each path is passed to FileUtils.deleteFile.
     */
    private void deleteFiles(List<String> paths) {
        if (paths == null || ListUtils.isEmpty(paths)) {
            return;
        }
        for (String path : paths) {
            FileUtils.deleteFile(path);
        }
    }

    /**
     * Returns the reversed path of each input that exists on disk, in input order; missing outputs
     * are skipped, not nulled.
     */
    private List<String> getReversedPaths(List<String> list) {
        List<String> reversedFiles = new ArrayList<>();
        for (String file : list) {
            if (FileUtils.isExists(VideoReverseHelper.getVideoReversePath(file))) {
                reversedFiles.add(VideoReverseHelper.getVideoReversePath(file));
            }
        }
        return reversedFiles;
    }


    /**
     * The remaining lifecycle, GL and player overrides are no-ops; only frame timing, prepare and
     * destroy matter to this renderer.
     */
    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onSurfaceCreate(FullFrameRect fuFullFrameRect, FullFrameRect cameraFrameRect) {

    }

    @Override
    public void onVideoSizeChanged(int videoWidth, int videoHeight) {

    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {

    }

    @Override
    public void setEnable(boolean enable) {

    }

    @Override
    public void onGLLocation(GLViewPortLocation location) {

    }

    @Override
    public void setTextureMode(int mode) {

    }

    @Override
    public void setScaleAndTranslate(float scaleFactor, float scaleFactorY, float tx, float ty) {

    }

    @Override
    public void onPlayStateListener(IPlayer player, int newState) {

    }

    @Override
    public void onCompletion(IPlayer player) {

    }

    @Override
    public void onError(IPlayer player, int what, int extra, Exception e) {

    }

    @Override
    public void onInfo(IPlayer player, int what, int extra) {

    }

    /**
     * onReverse is called when reverse is chosen before the file is ready; onReverseDone is called
     * when the poll ends, by finishing or by being superseded.
     */
    public interface OnReverseChangeListener {
        void onReverse();

        void onReverseDone();
    }

    /**
     * needResetSize is true when the player's path list was switched between forward and reversed.
     */
    public interface OnChooseTimeEffectListener {
        void onChooseTimeEffect(BaseEffect timeEffect, boolean needResetSize);
    }


}
