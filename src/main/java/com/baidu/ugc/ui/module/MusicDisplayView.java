/*
 * Shows the chosen background music as a scrolling title beside a round cover icon that spins
 * while a track is shown. setData picks which title field to use, starts the spin and loads the
 * cover. setText switches between a track state and an idle placeholder state, which stops both
 * the spin and the marquee. The rotation animator is made lazily by start, cancelled and reset by
 * stop, paused on detach and resumed on reattach.
 */
package com.baidu.ugc.ui.module;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.baidu.ugc.R;
import com.baidu.ugc.bean.MusicData;
import com.baidu.ugc.ui.widget.MusicMarqueeView;
import com.baidu.ugc.utils.VlogImageLoader;

public class MusicDisplayView extends LinearLayout {
    private MusicMarqueeView mMusicTitleView;//跑马灯
    private MyImageView mMusicIconView;
    private View mMusicIconViewBorder;

    private boolean isCapture;
    private ObjectAnimator mRotateAnimator;

    public MusicDisplayView(Context context) {
        this(context, null);
    }

    public MusicDisplayView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicDisplayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Exceptions from inflation or setup are printed and swallowed, so a failure here does not
        // abort construction.
        try {
            initView(context, attrs);
            initData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initData() {
        // Starts in the placeholder state: empty text makes setText stop the spin and show the
        // default music label and icon.
        setText("");
        mMusicTitleView.setSelected(true);
    }

    private void initView(Context context, @Nullable AttributeSet attrs) {
        // is_capture defaults to false when unset; the TypedArray is recycled at once, as the
        // framework requires.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MusicDisplayView);
        isCapture = ta.getBoolean(R.styleable.MusicDisplayView_is_capture, false);
        ta.recycle();

        inflate(getContext(), R.layout.ugc_capture_music_display_layout, this);

        mMusicTitleView = findViewById(R.id.ugc_capture_music_title_tv);
        mMusicIconView = findViewById(R.id.ugc_capture_music_icon_iv);
        mMusicIconViewBorder = findViewById(R.id.ugc_capture_music_icon_border);
    }

    public void setData(MusicData data) {
        if (data == null) {
            return;
        }
        // start runs before setText, so if the chosen name is empty or equals the placeholder
        // string, setText stops the spin again straight away.
        start();
        // Follow entries show musicName; all others show title.
        if (data.isFollow) {
            setText(data.musicName);
        } else {
            setText(data.title);
        }
        // The border is shown and the cover loaded only when an icon URL is present.
        if (data != null && !TextUtils.isEmpty(data.icon)) {
            mMusicIconViewBorder.setVisibility(View.VISIBLE);
            VlogImageLoader.loadCircleImage(getContext(), data.icon, mMusicIconView, R.drawable.ugc_capture_filter_default);
        } else {
            mMusicIconViewBorder.setVisibility(View.GONE);
        }
    }

    public void setText(String text) {
        // Text equal to the placeholder string counts as empty, so passing the label back in
        // resets the whole view.
        if (TextUtils.isEmpty(text) || getResources().getString(R.string.ugc_capture_widget_music).equals(text)) {
            stop();
            mMusicTitleView.setText(getResources().getString(R.string.ugc_capture_widget_music));
            mMusicIconViewBorder.setVisibility(View.GONE);
            // Restores the placeholder icon, replacing any cover that setData loaded earlier.
            mMusicIconView.setImageResource(R.drawable.ic_record_music);
            mMusicTitleView.stop();
        } else {
            mMusicTitleView.setText(text);
            mMusicTitleView.start();
        }
    }

    /**
     * Dims the icon and the title together.
     */
    public void setImageAlpha(float alpha) {
        if (mMusicIconView != null) {
            mMusicIconView.setAlpha(alpha);
            mMusicTitleView.setAlpha(alpha);
        }
    }

    public void stop() {
        if (mRotateAnimator != null && mRotateAnimator.isRunning()) {
            mMusicIconView.clearAnimation();
            mRotateAnimator.cancel();
            // Sets rotation back to 0, so a cancel in mid-turn leaves the cover upright.
            mMusicIconView.setRotation(0);
        }
    }

    public void start() {
        // Built once and reused: a linear turn from 0 to 360 degrees every 3000 ms, repeated
        // without end, which is 120 degrees per second.
        if (mRotateAnimator == null) {
            mRotateAnimator = ObjectAnimator.ofFloat(mMusicIconView, "rotation", 0, 360);
            mRotateAnimator.setInterpolator(new LinearInterpolator());
            mRotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            mRotateAnimator.setDuration(3000);
        }
        // Skips start on an animator that is already running, which would otherwise restart it
        // from 0 degrees.
        if (!mRotateAnimator.isRunning()) {
            mRotateAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mMusicIconView != null) {
            // clearAnimation affects view animations only. mRotateAnimator is paused here and
            // resumed on attach; it is cancelled only in stop().
            mMusicIconView.clearAnimation();
        }
        if (mRotateAnimator != null && mRotateAnimator.isRunning()) {
            mRotateAnimator.pause();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes only an animator paused in onDetachedFromWindow; one cancelled by stop stays
        // idle until start is called.
        if (mRotateAnimator != null && mRotateAnimator.isPaused()) {
            mRotateAnimator.resume();
        }
    }
}
