/*
 * A follow-along video panel that starts, pauses and replays a bound RecordManager's follow video
 * and reports each action to an optional listener. The layout has two panels: a start panel that
 * is visible at first, and a control panel holding the name, replay and play/pause buttons that is
 * hidden at first. Tapping start, play or replay hides both panels and makes the whole container
 * clickable. Tapping the container then shows the control panel and pauses, which makes it
 * unclickable again. While isRecording is set, every tap is ignored; startRecord sets the flag and
 * reset clears it.
 */
package com.baidu.ugc.ui.module.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.ugc.R;
import com.baidu.ugc.record.RecordManager;

/**
 * 跟唱播放容器
 */
public class PlayerControlContainer extends RelativeLayout {

    private View mRootView;

    /**
     * Panel shown before the first play. updateView sets its width.
     */
    private LinearLayout mLlStart;

    // 3个关键按钮的容器
    private LinearLayout mLlControl;

    // 跟唱视频名字
    private TextView mTvName;

    // 跟唱视频重新播放按钮
    private ImageView mIvReplay;

    // 播放/暂停
    private ImageView mIvPlayer;

    private RecordManager mRecordManager;

    /**
     * Optional observer told after each start, pause or replay, whether or not a RecordManager is
     * bound.
     */
    private OnPlayerControlListener mOnPlayerControlListener;

    // 是否正在录制
    private boolean isRecording = false;

    private boolean isPlaying = false;

    public PlayerControlContainer(Context context) {
        this(context, null);
    }

    public PlayerControlContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerControlContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_chorus_player_control_container, this);
        initViews();
        initListener();
    }

    private void initViews() {
        mLlStart = findViewById(R.id.ll_start);
        mLlStart.setVisibility(View.VISIBLE);
        mLlControl = findViewById(R.id.ll_control);
        mLlControl.setVisibility(View.GONE);
        mTvName = findViewById(R.id.tv_name);
        mIvPlayer = findViewById(R.id.iv_player);
        mIvReplay = findViewById(R.id.iv_replay);
    }

    private void initListener() {

        // Tapping the container pauses playback. The tap only arrives while the container is
        // clickable, which start and replay turn on and pause and reset turn off, so it acts only
        // during playback.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap handler returns early while recording, so the follow video cannot be
                // toggled mid-recording.
                if (isRecording) {
                    return;
                }
                mLlControl.setVisibility(View.VISIBLE);
                pause();
            }
        });

        mLlStart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRecording) {
                    return;
                }
                // Both panels are hidden so nothing covers the video while it plays.
                mLlStart.setVisibility(View.GONE);
                mLlControl.setVisibility(View.GONE);
                start();
            }
        });

        mIvPlayer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRecording) {
                    return;
                }
                mLlStart.setVisibility(View.GONE);
                mLlControl.setVisibility(View.GONE);
                start();
            }
        });

        mIvReplay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRecording) {
                    return;
                }
                mLlStart.setVisibility(View.GONE);
                mLlControl.setVisibility(View.GONE);
                replay();
            }
        });

        // 初始禁止点击
        setClickable(false);

    }

    /**
     * Pauses and shows the control panel, so playback can be resumed, only when the follow video
     * is actually playing. With no RecordManager bound it does nothing.
     */
    public void onPause() {
        if (mRecordManager != null) {
            if (mRecordManager.isFollowVideoPlaying()) {
                if (mLlControl != null) {
                    mLlControl.setVisibility(View.VISIBLE);
                }
                pause();
            }
        }
    }

    public void onResume() {
    }

    /**
     * 播放
     */
    private void start() {
        // Lets the next tap on the container reach the pause handler.
        setClickable(true);
        if (mRecordManager != null) {
            mRecordManager.startFollowVideo();
        }

        if (mOnPlayerControlListener != null) {
            mOnPlayerControlListener.player();
        }
    }


    /**
     * 暂停
     */
    private void pause() {
        // 只有播放状态才能点击
        setClickable(false);

        if (mRecordManager != null) {
            mRecordManager.pauseFollowVideo();
        }
        if (mOnPlayerControlListener != null) {
            mOnPlayerControlListener.pause();
        }
    }

    /**
     * 重播
     */
    private void replay() {
        setClickable(true);
        if (mRecordManager != null) {
            // Rewinds to position 0 before starting, so replay always begins from the start.
            mRecordManager.seekFollowVideo(0);
            mRecordManager.startFollowVideo();
        }
        if (mOnPlayerControlListener != null) {
            mOnPlayerControlListener.replay();
        }
    }

    /**
     * 更新View大小
     *
     * @param height
     */
    public void updateView(final int height) {
        // Posting delays the resize until mLlStart's queued work runs, when its layout params
        // exist. The width is 70% of the given height, for example 400 gives 280.
        mLlStart.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams layoutParams = (LayoutParams) mLlStart.getLayoutParams();
                layoutParams.width = (int) (height * 0.7f);
                mLlStart.setLayoutParams(layoutParams);
            }
        });

    }

    /**
     * Until this is called, the tap handlers only change visibility, clickability and the listener
     * callbacks; no video is controlled.
     */
    public void bindRecordManager(RecordManager recordManager) {
        this.mRecordManager = recordManager;
    }

    /**
     * 设置名字
     *
     * @param name
     */
    public void setTitleName(String name) {
        mTvName.setText(name);
        mTvName.setSelected(true);
    }

    public void setOnPlayerControlListener(OnPlayerControlListener listener) {
        this.mOnPlayerControlListener = listener;
    }

    public interface OnPlayerControlListener {
        void player();

        void pause();

        void replay();
    }

    /**
     * 重置
     */
    public void reset() {
        // 初始禁止点击
        setClickable(false);

        // Clearing the flag makes the tap handlers work again.
        isRecording = false;
        mLlStart.setVisibility(View.VISIBLE);
        mLlControl.setVisibility(View.GONE);
        if (mRecordManager != null) {
            // Pauses and then seeks to 0, leaving the video at its start while the start panel is
            // shown.
            mRecordManager.pauseFollowVideo();
            mRecordManager.seekFollowVideo(0);
        }
    }

    /**
     * 控制显示隐藏
     *
     * @param visibility
     */
    public void setControlVisibility(int visibility) {
        // Gives both panels the same visibility, unlike the initial state where they differ.
        mLlStart.setVisibility(visibility);
        mLlControl.setVisibility(visibility);
    }

    /**
     * 开始录制
     */
    public void startRecord() {
        // reset pauses and rewinds the video, makes the container unclickable, hides the control
        // panel and clears the flag. The flag is then set again so every tap is ignored while
        // recording, and the start panel is hidden too.
        reset();
        isRecording = true;
        mLlStart.setVisibility(View.GONE);
    }

    /**
     * 隐藏跟唱播放控制条
     */
    public void hideStart() {
        mLlStart.setVisibility(View.GONE);
        mLlControl.setVisibility(View.GONE);
    }
}
