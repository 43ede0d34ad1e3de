/*
 * Builds a clip-editing panel whose constructors inflate a layout and create four option buttons
 * from a fixed list. Every click goes to one OnClipListener that the host sets. Option clicks are
 * dispatched by list position, so the order in applyData decides which callback each button fires.
 * When the panel becomes visible it pulls a VideoShaft from the listener and mounts it in the
 * video container. The host also drives the prompt text, the time label and each option's enabled
 * look.
 */
package com.baidu.ugc.editvideo.module.videoclip;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.baidu.ugc.R;
import com.baidu.ugc.editvideo.data.OptionData;
import com.baidu.ugc.editvideo.view.shaft.VideoShaft;
import com.baidu.ugc.provided.MToast;
import com.baidu.ugc.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectClipView extends LinearLayout {
    private FrameLayout mVideoContainer;
    private TextView mTvPrompt;
    private LinearLayout mOptionsContainer;
    private TextView mTvCurrentTime;
    /**
     * Filled by applyData and read by initViews; each entry's index becomes its button's position.
     */
    private List<OptionData> mOptionDatas = new ArrayList<>();
    /**
     * Holders are kept in the same order as mOptionDatas, so availableState(position) reaches the
     * matching button.
     */
    private List<OptionViewHolder> mOptionViewHolder = new ArrayList<>();
    private OnClipListener mOnClipListener;
    private VideoShaft mVideoShaft;

    public SelectClipView(Context context) {
        super(context);
        init();
    }

    public SelectClipView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SelectClipView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * All three constructors call this. applyData must run before initViews, which builds one
     * button per entry; with no listener set, every click is a no-op.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_edit_clip, this);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClipListener != null) {
                    mOnClipListener.onClick();
                }
            }
        });
        findViews();
        bindListener();
        applyData();
        initViews();
    }

    private void findViews() {
        mVideoContainer = findViewById(R.id.video_container);
        mTvPrompt = findViewById(R.id.tv_prompt);
        mOptionsContainer = findViewById(R.id.options_container);
        mTvCurrentTime = findViewById(R.id.tv_current_time);
    }

    private void bindListener() {
        // 在规定时间内连续点击提示文字指定次数后弹出版本号
        mTvPrompt.setOnClickListener(new OnClickListener() {
            static final int COUNTS = 10;//点击次数
            static final long DURATION = 1000 * 3;//规定有效时间
            // Holds the last COUNTS tap times, oldest at index 0; entries start at 0, so fewer
            // than ten taps cannot pass the check unless the device has been up for under three
            // seconds.
            long[] mHits = new long[COUNTS];

            @Override
            public void onClick(View v) {
                // Shifts the times left by one, dropping the oldest. Example: ten taps at t, t+300
                // ... t+2700 ms; on the tenth, mHits[0] is t and now minus 3000 is t-300, so the
                // toast shows.
                System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                //把最后一个值赋值为开机到现在的时间(毫秒)
                mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                if (mHits[0] >= (SystemClock.uptimeMillis() - DURATION)) {
                    MToast.showToastMessage("107.0");
                }

            }
        });
    }

    private void applyData() {
        mOptionDatas.clear();
        mOptionViewHolder.clear();
        // Indices 0 to 3 here map to onSegmentation, onSort, onMontage and onDelete in bindData;
        // reordering these lines remaps the callbacks.
        mOptionDatas.add(new OptionData(R.drawable.icon_option_segmentation, getContext().getString(R.string.ugc_edit_text_option_segmentation)));

        mOptionDatas.add(new OptionData(R.drawable.icon_option_sort, getContext().getString(R.string.ugc_option_sort_text)));

        mOptionDatas.add(new OptionData(R.drawable.icon_option_rotate, getContext().getString(R.string.ugc_option_montage_text)));

        mOptionDatas.add(new OptionData(R.drawable.icon_option_delete, getContext().getString(R.string.ugc_edit_text_option_delete)));
    }

    public void initViews() {
        for (int i = 0; i < mOptionDatas.size(); i++) {
            OptionData optionData = mOptionDatas.get(i);
            // Each holder inflates its item without a parent and is then appended to the container
            // in list order.
            OptionViewHolder holder = new OptionViewHolder(R.layout.item_video_edit_clip);
            holder.bindData(optionData, i);
            mOptionsContainer.addView(holder.getRootView());
            mOptionViewHolder.add(holder);

        }
    }


    public void setPrompt(int res) {
        mTvPrompt.setText(res);
    }

    /**
     * The value is in milliseconds and is formatted by UIUtils before display.
     */
    public void setCurrentTime(long currentTime) {
        mTvCurrentTime.setText(UIUtils.convertMilliSecondsToDuration(currentTime));
    }


    @Override
    public void setVisibility(int visibility) {
        // On each VISIBLE call the shaft is fetched from the listener and added to
        // mVideoContainer; with no listener, only the visibility changes.
        if (visibility == VISIBLE) {
            if (mOnClipListener != null) {
                mVideoShaft = mOnClipListener.getVideoStaft();
                mVideoContainer.addView(mVideoShaft);
            }

        }
        super.setVisibility(visibility);
    }

    public void availableState(int position, boolean b) {
        // Positions past the last holder are ignored.
        if (position < mOptionViewHolder.size()) {
            mOptionViewHolder.get(position).availableState(b);
        }
    }

    /**
     * Wraps one inflated option item; the position passed to bindData decides which listener
     * callback it fires.
     */
    class OptionViewHolder {
        View mRootView;
        ImageView mIvCover;
        TextView mTvName;
        boolean mAvailableState;

        public OptionViewHolder(int layoutRes) {
            mRootView = LayoutInflater.from(getContext()).inflate(layoutRes, null);
            mIvCover = mRootView.findViewById(R.id.iv_effect);
            mTvName = mRootView.findViewById(R.id.tv_name);
        }

        public void bindData(final OptionData data, final int position) {
            mIvCover.setImageResource(data.imgRes);
            mTvName.setText(data.name);
            mRootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Positions outside 0..3 match no case and fire no callback.
                    switch (position) {
                        case 0:

                            if (mOnClipListener != null) {
                                mOnClipListener.onSegmentation();
                            }
                            break;
                        case 1:
                            if (mOnClipListener != null) {
                                mOnClipListener.onSort();
                            }
                            break;
                        case 2:
                            if (mOnClipListener != null) {
                                mOnClipListener.onMontage();
                            }
                            break;
                        case 3:
                            if (mOnClipListener != null) {
                                mOnClipListener.onDelete();
                            }
                            break;
                    }
                }
            });
        }

        /**
         * Only the opacity changes (0.33 when off); the click handler does not read
         * mAvailableState, so dimmed options still dispatch.
         */
        public void availableState(boolean b) {
            mAvailableState = b;
            if (b) {
                mRootView.setAlpha(1f);
            } else {
                mRootView.setAlpha(0.33f);
            }
        }

        public View getRootView() {
            return mRootView;
        }
    }

    /**
     * Implemented by the host: onClick fires for taps on the panel itself, the next four for the
     * option buttons, and getVideoStaft supplies the view mounted when the panel becomes visible.
     */
    public interface OnClipListener {
        void onClick();

        void onSegmentation();

        void onSort();

        void onMontage();

        void onDelete();

        VideoShaft getVideoStaft();
    }


    public void setOnClipListener(OnClipListener onClipListener) {
        this.mOnClipListener = onClipListener;
    }
}
