/*
 * Shows a music waveform with a draggable slider for picking where a clip starts, converting
 * between pixel offsets and playback time. setMusicInfo must run first: it sets the
 * duration-per-pixel scale and the slider's travel limit, places the slider and labels at the
 * given start, and fills the seek bar's waveform from a background task. Dragging the slider
 * updates the start time and its labels and pauses the seek bar's progress drawing while held. On
 * release it reports the new start to the listener. currentPlayMusicPosition moves the seek bar's
 * play marker as playback advances.
 */
package com.baidu.ugc.ui.widget.clip;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.ugc.R;
import com.baidu.ugc.editvideo.player.AudioPlayData;
import com.baidu.ugc.encoder.audio.MediaUtils;
import com.baidu.ugc.provided.MToast;
import com.baidu.ugc.ui.manager.UgcFileManager;
import com.baidu.ugc.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomCutMusicView extends FrameLayout {

    private TextView mStartTimeTv;
    private TextView mTotalTimeTv;
    private TextView mSlectStartTime;
    private View mSlideView;
    private CutMusicSeekBar mCutMusicSeekBar;
    private int mStartDuration;//开始位置

    private int mMaxLength;//滑块最大移动距离
    /**
     * Duration covered by one pixel of the seek bar, set in setMusicInfo as total duration divided
     * by mTotalLength; every pixel-to-time conversion in this class uses it.
     */
    private float mPerPxSeconds;
    private int mSideSpace;
    private int mTotalLength;//seekbar总宽度
    private int mScreenWidth;

    /**
     * Raw screen X of the previous touch event, saved after every event so each move is measured
     * from the last one.
     */
    private int mLastTouchX;
    private long mTotalDuration = 0;
    /**
     * Length the slider must leave before the end of the track; setMusicInfo subtracts it when
     * computing mMaxLength.
     */
    private int mMinDuration = 1000;
    private OnMusicSliderSlideListener mOnMusicSliderSlideListener;
    /**
     * Lets the limit toast show only once per drag; it is set back to true on release.
     */
    private boolean mShowToast = true;

    public CustomCutMusicView(@NonNull Context context) {
        this(context, null);
    }

    public CustomCutMusicView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomCutMusicView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context,R.layout.layout_custom_cut_music,this);
        mStartTimeTv = (TextView) findViewById(R.id.start_time);
        mTotalTimeTv = (TextView) findViewById(R.id.total_time);
        mSlectStartTime = (TextView) findViewById(R.id.current_start_time);
        mSlideView = findViewById(R.id.slide_view);
        mCutMusicSeekBar = findViewById(R.id.cut_music_seekbar);
        // Half the bar width is kept free on each side, so the usable track is the screen width
        // minus one full bar width.
        mSideSpace = mCutMusicSeekBar.getBarWith()/2;//边距
        mScreenWidth = UIUtils.getScreenWidth(context);
        mTotalLength = mScreenWidth - mSideSpace*2;
        mSlideView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Raw coordinates are used because the slider moves under the finger, which would
                // shift coordinates local to the view.
                int x = (int) event.getRawX();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Syncs the play marker to the slider and stops progress drawing so the
                        // marker stays put during the drag.
                        mCutMusicSeekBar.setCurrentPlayX(v.getX());
                        mCutMusicSeekBar.canDrawProgress(false);//停止播放
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (mOnMusicSliderSlideListener != null) {
                            mOnMusicSliderSlideListener.onSlide(mStartDuration);
                        }
                        mCutMusicSeekBar.canDrawProgress(true);//继续播放
                        mCutMusicSeekBar.setCurrentPlayX(v.getX());
                        mShowToast = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // 以手指在屏幕移动位置坐标的x与上一次坐标x的差值作为背景View要偏移的距离
                        int offsetX = x - mLastTouchX;
                        // 以当前的TranslationX作为基准
                        float translationX = offsetX + mSlideView.getTranslationX();
                        //translationX最大是：(totalDuration-minDuration)/totalDuration*mTotalLength
                        int currentX = (int) translationX;
                        // Keeps the slider between the track start and mMaxLength, so a chosen
                        // start always leaves at least mMinDuration of music.
                        if (currentX < 0) {
                            currentX = 0;
                        }
                        if (currentX > mMaxLength) {
                            currentX = mMaxLength;
                            // The toast fires the first time the drag reaches the limit and stays
                            // off until the finger lifts.
                            if (mShowToast) {
                                MToast.showToastMessage(getContext().getString(R.string.vlog_music_cut_tip));
                                mShowToast = false;
                            }
                        }

                        mSlideView.setTranslationX(currentX);
                        if (currentX < 0) {
                            currentX = 0;
                        }
                        // The label gets a second clamp to the full track length, independent of
                        // the slider limit.
                        if (currentX > mTotalLength) {
                            currentX = mTotalLength;
                        }
                        mSlectStartTime.setTranslationX(currentX);
                        // getX includes the translation just set, so the start time follows the
                        // new position; e.g. x 500 at 60 per pixel gives 30000.
                        mStartDuration = (int) calCurrentPosition(v);
                        mSlectStartTime.setText(UIUtils.formatTime(mStartDuration/1000));
                        // The left start-time label is hidden while the moving label would overlap
                        // it.
                        if (currentX >= mSlectStartTime.getWidth()) {
                            mStartTimeTv.setVisibility(View.VISIBLE);
                        } else {
                            mStartTimeTv.setVisibility(View.INVISIBLE);
                        }
                        // The total-time label is hidden once the moving label comes within two
                        // label widths of the right screen edge.
                        if (currentX > (mScreenWidth - mSlectStartTime.getWidth() * 2)) {
                            mTotalTimeTv.setVisibility(View.INVISIBLE);
                        } else {
                            mTotalTimeTv.setVisibility(View.VISIBLE);
                        }
                        mCutMusicSeekBar.setPlayStartX(v.getX());
                        break;
                }
                // Updated even on DOWN, so the first MOVE is measured from the press point and not
                // from a stale earlier gesture.
                mLastTouchX = x;
                return true;
            }
        });
    }

    /**
     * 计算当前时间
     */
    private float calCurrentPosition(View view) {
        // Example: a 60000 duration over a 1000 px track gives 60 per pixel, so x = 250 maps to
        // 15000.
        return view.getX() * mPerPxSeconds;
    }

    /**
     * 初始化
     */
    public void setMusicInfo(AudioPlayData audioPlayData) {
        // Uses the shared wave temp path and the data's real duration and start.
        setMusicInfo(audioPlayData.audioPath, UgcFileManager.getMusicWaveTempPath(),
                audioPlayData.realDuration, audioPlayData.start);
    }

    public void setMusicInfo(String musicPath, String tempPath, long duration, int startPosition) {
        mTotalDuration = duration;
        mStartDuration = startPosition;
        mTotalTimeTv.setText(UIUtils.formatTime((int)duration/1000));

        // Number of waveform bars that fit across the screen, each taking one item width plus one
        // gap.
        final int count = (mScreenWidth - mSideSpace) / (mCutMusicSeekBar.getItemWidth() + mCutMusicSeekBar.getItemSpace());
        final long totalDuration = duration;
        new AsyncTask<Void, Void, List<Short>>(){
            @Override
            protected List<Short> doInBackground(Void... params) {
                ArrayList<Short> list = new ArrayList<>();
                // The last argument spreads the sampling interval evenly over count bars.
                MediaUtils.getMusicWaveData(musicPath, tempPath, 0L,
                        totalDuration, list, 1000L * totalDuration / count);
                return list;
            }

            @Override
            protected void onPostExecute(List<Short> waveHeights) {

                if (waveHeights != null && waveHeights.size() > 0) {
                    // Splits the samples into count buckets of size/count and keeps each bucket's
                    // peak; with 250 samples and 100 bars the bucket size is 2, so the last 50
                    // samples are not used.
                    if (waveHeights.size() > count) {
                        int length = waveHeights.size() / count;
                        short maxHeight = 0;
                        int start = 0;
                        for(int i = 0; i < count; i++) {
                            // The bucket peak starts at 0, so a bucket whose samples are all
                            // negative draws as 0.
                            short max = 0;
                            for (int a = start; a < start+length; a++) {
                                if (waveHeights.get(a) > max) {
                                    maxHeight = waveHeights.get(a);
                                    max = maxHeight;
                                }
                            }
                            mCutMusicSeekBar.putValue(max);
                            start += length;
                        }
                    } else {
                        // With too few samples they are repeated in order; 30 samples for 100 bars
                        // cycle through indices 0 to 29 again and again.
                        for (int i = 0; i < count; i++) {
                            int index = i % waveHeights.size();
                            if (index >= 0 && index < waveHeights.size()) {
                                mCutMusicSeekBar.putValue(waveHeights.get(index));
                            }
                        }
                    }
                    mCutMusicSeekBar.invalidate();
                } else {
                    // No wave data was returned, so the seek bar builds its own placeholder bars.
                    mCutMusicSeekBar.buildDefaultWaveValues(count);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


        //(totalduration-minduration)/totalduration=maxlength/totallength
        mPerPxSeconds = ((float) mTotalDuration) / (mTotalLength );
        // These values are computed right away, while the waveform task is still running; it only
        // affects bar drawing later on the UI thread.
        float sureLength = (mTotalDuration - mMinDuration);
        // Example: duration 60000 and min 1000 on a 1000 px track give 59000 / 60 = 983 px of
        // slider travel.
        mMaxLength = (int) (sureLength / mPerPxSeconds);

        float playx = (mStartDuration / mPerPxSeconds);//开始位置对应的x
        playx = playx <= 0 ? 0 : playx;
        // Keeps the slider fully on screen: its left edge can go no further than the screen width
        // minus its own width.
        playx = playx > mScreenWidth - mSlideView.getWidth() ? mScreenWidth -mSlideView.getWidth() : playx;
        mSlideView.setTranslationX(playx);
        mCutMusicSeekBar.setPlayStartX(mStartDuration/mPerPxSeconds);

        // Moves the play marker to the start position and writes that time into the start label.
        currentPlayMusicPosition(mStartDuration);
        mSlectStartTime.setText(UIUtils.formatTime(mStartDuration/1000));
        float fromx = mStartDuration / mPerPxSeconds;
        fromx = fromx <= 0 ? 0 : fromx;
        fromx = fromx > mScreenWidth - mSlectStartTime.getWidth() ? mScreenWidth - mSlectStartTime.getWidth() : fromx;
        mSlectStartTime.setTranslationX(fromx);
        // At a start of 0 the left start-time label is hidden, matching the drag rule that hides
        // it while the moving label covers it.
        if (mStartDuration == 0) {
            mStartTimeTv.setVisibility(View.INVISIBLE);
        } else {
            mStartTimeTv.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 当前音频播放位置
     */
    public void currentPlayMusicPosition(int currentPosition) {
        // Same scale as the slider, so a position equal to the chosen start puts the marker under
        // the slider.
        float x = currentPosition / mPerPxSeconds;
        mCutMusicSeekBar.setCurrentPlayX(x);
        if (mStartTimeTv != null) {
            mStartTimeTv.setText(UIUtils.formatTime(currentPosition / 1000));
        }
    }



    public interface OnMusicSliderSlideListener{
        void onSlide(int startPos);
    }

    /**
     * Only one listener is held; a new one replaces the old one, and null stops the release
     * callback.
     */
    public void setOnMusicSliderSlideListener(OnMusicSliderSlideListener listener) {
        mOnMusicSliderSlideListener = listener;
    }

    /**
     * Returns the start set in setMusicInfo or by the last drag, in the same units as the
     * duration.
     */
    public int getStartPos(){
        return mStartDuration;
    }
}
