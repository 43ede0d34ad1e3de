/*
 * Top bar of the capture screen with close, switch-camera and mute controls, all routed to one
 * IonClickHeaderBarListener. Construction inflates the layout, creates MainHandler, caches the
 * views and registers this view as the click handler for the three controls. A mute click flips
 * isMute, redraws the icon and label through setMuteState, then reports the new value. After
 * disableMuteBtn(true), mute clicks only ask the listener to show a toast. Showing the label
 * schedules a delayed message on MainHandler that hides it one second later.
 */
package com.baidu.ugc.ui.module;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.ugc.R;
import com.baidu.ugc.utils.DeviceUtils;

import java.lang.ref.WeakReference;

/**
 * 拍摄页顶部条
 */
public class HeadBarView extends RelativeLayout implements View.OnClickListener {

    private ImageView mSwitchCamera;   //切换前后镜头按钮
    private ImageView mCloseImg;   //关闭按钮

    private LinearLayout mBtnMute;  //静音按钮
    private ImageView mIvMute;
    private TextView mTvMute;

    /**
     * Starts true to match the muted icon and text that initViews sets.
     */
    private boolean isMute = true;
    /**
     * Set only by disableMuteBtn; while true, onClick refuses mute clicks.
     */
    private boolean isDisableMuteBtn = false;

    private MainHandler mHandler;

    /**
     * Holds the bar through a WeakReference, so a pending delayed message does not keep the bar
     * reachable; messages that arrive after it is collected are dropped.
     */
    static class MainHandler extends Handler {

        WeakReference<HeadBarView> mWrf;

        /**
         * setMuteState sends and removes the literal 1, which is this same message code.
         */
        private static final int WHAT_MUTE_TXT_INVISIBLE = 1;


        public MainHandler(HeadBarView view) {
            mWrf = new WeakReference<>(view);
        }

        private HeadBarView getView() {
            return mWrf != null ? mWrf.get() : null;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT_MUTE_TXT_INVISIBLE && getView() != null) {
                getView().hiddenMuteTxt();
            }

            super.handleMessage(msg);
        }
    }

    private IonClickHeaderBarListener mListener;

    public HeadBarView(Context context) {
        this(context, null);
    }

    public HeadBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeadBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.ugc_capture_header_bar_layout, this);
        mHandler = new MainHandler(this);
        initViews();
        initListeners();
    }

    private void initViews() {
        mSwitchCamera =  findViewById(R.id.ugc_capture_switch);
        mCloseImg = findViewById(R.id.ugc_capture_close);

        mBtnMute = findViewById(R.id.ugc_capture_mute);
        mIvMute = findViewById(R.id.ugc_capture_mute_image);
        mTvMute = findViewById(R.id.ugc_capture_mute_txt);

        mIvMute.setBackgroundResource(R.drawable.vlog_ic_voice_off);
        mTvMute.setText(R.string.close_tape);

        // The fold-device check from DeviceUtils hides camera switching from the start, and
        // showSwitchBtn keeps it hidden on such devices.
        if (DeviceUtils.isHuaweiFold()) {
            mSwitchCamera.setVisibility(GONE);
        }
    }

    private void initListeners() {
        mSwitchCamera.setOnClickListener(this);
        mCloseImg.setOnClickListener(this);
        mBtnMute.setOnClickListener(this);

    }


    public void setSwitchCameraEnable(boolean enable){
        mSwitchCamera.setEnabled(enable);
    }

    public void setListener(IonClickHeaderBarListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ugc_capture_close) {
            if (mListener != null) {
                mListener.setFinish();
            }
        } else if (id == R.id.ugc_capture_switch) {
            // Disabled before the listener runs, so repeated taps cannot request several switches;
            // it stays disabled until setSwitchCameraEnable(true) is called.
            setSwitchCameraEnable(false);
            if (mListener != null) {
                mListener.switchCamera();
            }
        } else if (id == R.id.ugc_capture_mute) { //静音
            // A refused click leaves isMute and the views unchanged.
            if (isDisableMuteBtn) {
                if (mListener != null) {
                    mListener.showToast("拍摄中无法切换");
                }
                return;
            }

            // Example: from the initial muted state, one click sets isMute to false, shows the
            // voice-on icon and the open text, then calls mute(false).
            isMute = !isMute;
            setMuteState(isMute, true);
            if (mListener != null) {
                mListener.mute(isMute);
            }
        }

    }

    public void showCloseBtn(boolean show) {
        int visibility = show ? VISIBLE : GONE;
        mCloseImg.setVisibility(visibility);
    }

    public void showSwitchBtn(boolean show) {
        //折叠屏大屏形态，不做前后摄像头切换
        if (DeviceUtils.isHuaweiFold()) {
            mSwitchCamera.setVisibility(GONE);
        } else {
            // Outside fold devices, hiding uses GONE, so the button gives up its layout space.
            int visibility = show ? VISIBLE : GONE;
            mSwitchCamera.setVisibility(visibility);
        }

    }

    public void showMuteBtn(boolean show) {
        int visibility = show ? VISIBLE : GONE;
        mBtnMute.setVisibility(visibility);
    }

    //是否禁用静音按钮
    public void disableMuteBtn(boolean disable) {
        isDisableMuteBtn = disable;

        // Alpha 0.3 only dims the icon; the button still gets clicks, and onClick is what refuses
        // them.
        if (isDisableMuteBtn) {
            mIvMute.setAlpha(0.3f);
        } else {
            mIvMute.setAlpha(1f);
        }
    }

    /**
     * Sets isMute, which onClick toggles, and the views that show it.
     */
    public void setMuteState(boolean mute, boolean showTxt) {
        // Does not notify the listener, so restoring a state from outside does not trigger mute().
        isMute = mute;
        int iconId = mute ? R.drawable.vlog_ic_voice_off : R.drawable.vlog_ic_voice_on;
        int txtId = mute ? R.string.close_tape : R.string.open_tape;
        mIvMute.setBackgroundResource(iconId);
        mTvMute.setText(txtId);

        if (showTxt) {
            mTvMute.setVisibility(VISIBLE);
            // Dropping the pending hide first restarts the one-second timer, so quick toggles keep
            // the label visible until one second after the last one.
            mHandler.removeMessages(1);
            mHandler.sendEmptyMessageDelayed(1,1000);
        }
    }

    private void hiddenMuteTxt() {
        if (mTvMute != null) {
            // INVISIBLE rather than GONE keeps the label's layout space.
            mTvMute.setVisibility(INVISIBLE);
        }
    }

    /**
     * Each callback is skipped while no listener has been set.
     */
    public interface IonClickHeaderBarListener {

        void setFinish();

        void switchCamera();

        void mute(boolean isMute);

        void showToast(String msg);
    }

}
