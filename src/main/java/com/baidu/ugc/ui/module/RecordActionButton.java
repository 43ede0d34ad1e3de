/*
 * Record/pause button made of two stacked images, one per state, with recordState tracking which
 * one is shown. startRecord shows the record image, fades it to 60% alpha and blocks clicks.
 * permitEndRecord fades it back to full alpha and allows clicks again, and endRecord returns to
 * the pause image. The one-argument constructor calls initView directly; the XML path reaches it
 * through onFinishInflate.
 */
package com.baidu.ugc.ui.module;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.ugc.R;

public class RecordActionButton extends FrameLayout {

    public static final int BUTTON_STATE_RECORD = 0;
    public static final int BUTTON_STATE_PAUSE = 1;

    private ImageView mPauseStateBtn;
    private ImageView mRecordStateBtn;

    /**
     * Starts in the pause state, which is the state endRecord restores.
     */
    private int recordState = BUTTON_STATE_PAUSE;

    public RecordActionButton(Context context){
        super(context);
        init(context);
        initView();
    }

    public RecordActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setPauseButtonImageResource(int resId) {
        if (mPauseStateBtn != null) {
            mPauseStateBtn.setImageResource(resId);
        }
    }

    public void setRecordButtonImageResource(int resId) {
        if(mRecordStateBtn != null) {
            mRecordStateBtn.setImageResource(resId);
        }
    }

    /**
     * Any value other than BUTTON_STATE_PAUSE is reported as BUTTON_STATE_RECORD.
     */
    public int getState() {
        return recordState == BUTTON_STATE_PAUSE ? BUTTON_STATE_PAUSE : BUTTON_STATE_RECORD;
    }

    public void startRecord() {
        recordState = BUTTON_STATE_RECORD;

        mPauseStateBtn.setVisibility(View.GONE);
        mRecordStateBtn.setVisibility(View.VISIBLE);

        startBtnAnim(1f,0.6f);

        // Clicks stay blocked during recording until permitEndRecord or endRecord turns them back
        // on.
        setClickable(false);
    }

    public void endRecord() {
        recordState = BUTTON_STATE_PAUSE;

        mPauseStateBtn.setVisibility(View.VISIBLE);
        mRecordStateBtn.setVisibility(View.GONE);

        setClickable(true);
    }

    public void permitEndRecord(){
        startBtnAnim(0.6f,1f);
        setClickable(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initView();
    }

    private void init(Context context) {
        inflate(context, R.layout.ugc_capture_record_action_button,this);
    }

    private void initView() {
        mPauseStateBtn = findViewById(R.id.ugc_capture_record_pausestate_btn);
        mRecordStateBtn = findViewById(R.id.ugc_capture_record_recordstate_btn);
        // The child images do not take clicks, so touches reach this FrameLayout's own click
        // handling.
        mPauseStateBtn.setClickable(false);
        mRecordStateBtn.setClickable(false);
    }

    private void startBtnAnim(float start,float end){
        ObjectAnimator animator = ObjectAnimator.ofFloat(mRecordStateBtn,"alpha",start,end);
        // 10 ms makes the fade practically instant.
        animator.setDuration(10);
        animator.start();
    }
}
