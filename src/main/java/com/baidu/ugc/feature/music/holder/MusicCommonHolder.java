/*
 * Renders one music track row and reflects its state. bind reads the MusicDataExtend flags
 * mIsUsing, mProgress, mIsPlaying and isDownloaded to choose between a loading animation, a play
 * or stop icon, a spinning disk, a wave animation and a highlight colour, and between the use and
 * download buttons. changePlayStatus updates the same views without rebinding, while
 * onViewAttached and onViewDetached restart or stop the Lottie animations as the row enters and
 * leaves the window. Clicks on the info area and on the use button both go to one
 * OnItemClickListener with the bound position, and the clicked view tells them apart.
 */
package com.baidu.ugc.feature.music.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.ugc.R;
import com.baidu.ugc.bean.MusicBaseBean;
import com.baidu.ugc.feature.music.OnItemClickListener;
import com.baidu.ugc.feature.music.OnItemViewDisplayListener;
import com.baidu.ugc.feature.music.bean.MusicDataExtend;
import com.baidu.ugc.utils.VlogImageLoader;

/**
 * 描述：列表item holder
 */
public class MusicCommonHolder extends MusicBaseHolder implements View.OnClickListener {
    public static final String TAG = "MusicCommonHolder";
    /**
     * Only PLAY_STATUS_STOP and PLAY_STATUS_PLAYING have a branch in changePlayStatus; any other
     * value leaves the views unchanged.
     */
    public static final int PLAY_STATUS_STOP = 0;
    public static final int PLAY_STATUS_DOWNLOAD = 1;
    public static final int PLAY_STATUS_PLAYING = 2;
    private Context mContext;
    private View mMusicInfoLayout;
    private ImageView mMusicIcon;
    private ImageView mMusicStatusIcon;
    private TextView mMusicName;
    private TextView mMusicSinger;
    private TextView mMusicDuration;
    public LottieAnimationView mMusicPlayAnim;
    private ImageView mDisk;
    private TextView mMusicItemUse;
    private TextView mMusicItemDownload;
    /**
     * The entity as last cast in bind, read again by the attach hook to restore animations.
     */
    private MusicDataExtend mBean;
    private Animation mDiskAnimation;
    private OnItemClickListener onItemClickListener;
    private OnItemViewDisplayListener onItemViewDisplayListener;
    /**
     * Private copy of the bound position, passed to click callbacks and set together with the base
     * class field in bind.
     */
    private int mPosition;
    /**
     * Id compared with each downloaded row's id to pick the "last selected" label over the normal
     * use label.
     */
    private String mLastSeletMusicId;
    private LottieAnimationView mMusicProgressView;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemViewDisplayListener(OnItemViewDisplayListener onItemViewDisplayListener) {
        this.onItemViewDisplayListener = onItemViewDisplayListener;
    }

    @Override
    public void bind(int position, MusicBaseBean entity) {
        super.bind(position, entity);
        mPosition = position;

        // Only COMMON rows are cast and have their text filled. The cast relies on parseNetBean
        // creating MusicDataExtend instances.
        if (entity != null && entity.type == MusicStyle.COMMON.value()) {
            mBean = (MusicDataExtend) entity;

            VlogImageLoader.loadRoundImage(mContext,mBean.icon, mMusicIcon,0,true,R.drawable.msuic_item_icon, 0, 0);
            // An empty value or the literal text "null" shows as blank. The same rule applies to
            // singer and duration.
            if (TextUtils.isEmpty(mBean.title) || TextUtils.equals(mBean.title, "null")) {
                mMusicName.setText("");
            } else {
                mMusicName.setText(mBean.title);
            }

            if (TextUtils.isEmpty(mBean.singer) || TextUtils.equals(mBean.singer, "null")) {
                mMusicSinger.setText("");
            } else {
                mMusicSinger.setText(mBean.singer);
            }

            if (TextUtils.isEmpty(mBean.duration) || TextUtils.equals(mBean.duration, "null")) {
                mMusicDuration.setText("");
            } else {
                mMusicDuration.setText(mBean.duration);
            }

            // The duration colour is reset to grey on each bind; setMusicPlayAnimVisibility
            // switches it to the playing colour when the wave shows.
            mMusicDuration.setTextColor(mMusicDuration.getResources().getColor(R.color.ugc_draft_list_item_grey));
        }
        if (mBean.mIsUsing) {
            // Progress in the range 0 to 99 means the track is still loading. For example, 40
            // shows the loading animation, hides the status icon and darkens the row, while 100 or
            // any negative value falls to the else branch.
            if (mBean.mProgress >= 0 && mBean.mProgress < 100) {
                setMusicProgressAnimVisibility(View.VISIBLE);
                mMusicStatusIcon.setVisibility(View.GONE);
                mMusicInfoLayout.setBackgroundColor(mContext.getResources().getColor(R.color.color_0e0e0e));
            } else {
                setMusicProgressAnimVisibility(View.GONE);
                mMusicStatusIcon.setVisibility(View.VISIBLE);

                // A finished track in use shows either playing (wave, playing icon, spinning disk)
                // or stopped (no disk, stop icon, lighter background).
                if (mBean.mIsPlaying) {
                    setMusicPlayAnimVisibility(View.VISIBLE);
                    mMusicStatusIcon.setBackgroundResource(R.drawable.music_palying);
                    mMusicInfoLayout.setBackgroundColor(mContext.getResources().getColor(R.color.color_0e0e0e));
                    mDisk.setVisibility(View.VISIBLE);
                    mDisk.startAnimation(mDiskAnimation);

                } else {
                    setMusicPlayAnimVisibility(View.GONE);
                    mDisk.setVisibility(View.GONE);
                    mMusicStatusIcon.setBackgroundResource(R.drawable.music_stop);
                    mMusicInfoLayout.setBackgroundColor(mContext.getResources().getColor(R.color.color_181818));
                }
            }
        } else {
            // Every indicator is reset here because recycled holders may still show the state of
            // another track.
            setMusicProgressAnimVisibility(View.GONE);
            mMusicStatusIcon.setVisibility(View.VISIBLE);
            mMusicStatusIcon.setBackgroundResource(R.drawable.music_stop);
            mMusicInfoLayout.setBackgroundColor(mContext.getResources().getColor(R.color.color_181818));
            setMusicPlayAnimVisibility(View.GONE);
            mDisk.setVisibility(View.GONE);
        }

        // Downloaded rows show the use button, labelled "last selected" when the id matches
        // mLastSeletMusicId. Other rows show only the download button.
        if (mBean.isDownloaded) {
            if(!TextUtils.isEmpty(mLastSeletMusicId) && TextUtils.equals(mLastSeletMusicId, mBean.id)){
                mMusicItemUse.setText(mContext.getString(R.string.ugc_music_last_select));
            }else {
                mMusicItemUse.setText(mContext.getString(R.string.ugc_music_select));
            }
            mMusicItemDownload.setVisibility(View.GONE);
            mMusicItemUse.setVisibility(View.VISIBLE);
        } else {
            mMusicItemDownload.setVisibility(View.VISIBLE);
            mMusicItemUse.setVisibility(View.GONE);
        }

    }

    @Override
    public void onViewAttached() {
        super.onViewAttached();
        // The wave is re-played only for a track that is in use, fully loaded (progress exactly
        // 100) and playing, because detaching stopped it.
        if (mBean != null && mBean.mIsUsing && mBean.mProgress == 100 && mBean.mIsPlaying) {
            setMusicPlayAnimVisibility(View.VISIBLE);
        }
        // The loading animation uses the same 0 to 99 range as bind and is hidden in every other
        // case.
        if (mBean != null && mBean.mIsUsing && mBean.mProgress >= 0 && mBean.mProgress < 100) {
            setMusicProgressAnimVisibility(View.VISIBLE);
        } else {
            setMusicProgressAnimVisibility(View.GONE);
        }
    }

    @Override
    public void onViewDetached() {
        super.onViewDetached();
        // Both Lottie animations stop while the row is off-screen; onViewAttached restores them
        // from the bean.
        setMusicPlayAnimVisibility(View.GONE);
        setMusicProgressAnimVisibility(View.GONE);
    }

    public MusicCommonHolder(Context context, View itemView, String lastSelectMusicId) {
        super(itemView);
        mContext = context;
        mLastSeletMusicId = lastSelectMusicId;
        mMusicInfoLayout = itemView.findViewById(R.id.music_item_info_layout);
        mMusicIcon = (ImageView) itemView.findViewById(R.id.music_item_img);
        mMusicStatusIcon = (ImageView) itemView.findViewById(R.id.music_item_status_img);
        mMusicName = (TextView) itemView.findViewById(R.id.music_item_name);
        mMusicSinger = (TextView) itemView.findViewById(R.id.music_item_singer);
        mMusicDuration = (TextView) itemView.findViewById(R.id.music_item_duration);
        mMusicPlayAnim = (LottieAnimationView) itemView.findViewById(R.id.music_item_play_anim);
        // Both animations load JSON assets by name and loop until cancelled.
        mMusicPlayAnim.setAnimation("music_wave.json");
        mMusicPlayAnim.loop(true);
        mDisk = (ImageView) itemView.findViewById(R.id.music_item_disk);
        mMusicItemUse = (TextView) itemView.findViewById(R.id.music_item_start_shoot);
        mMusicItemDownload = (TextView) itemView.findViewById(R.id.music_item_select_download);
        mMusicProgressView = (LottieAnimationView) itemView.findViewById(R.id.ugc_music_progress_anim);
        mMusicProgressView.setAnimation("ugc_loading_white.json");
        mMusicProgressView.loop(true);
        // Only the info area and the use button register this holder as click listener; the
        // download view gets no listener here.
        mMusicInfoLayout.setOnClickListener(this);
        mMusicItemUse.setOnClickListener(this);
        // The use button dims to 60% while pressed and returns to full opacity on release or
        // cancel.
        mMusicItemUse.setOnTouchListener(mOnTouchListener);

        // setFillAfter keeps the disk at the animation's end position instead of snapping back.
        mDiskAnimation = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.slide_to_right);
        mDiskAnimation.setFillAfter(true);

    }

    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                view.setAlpha(0.6f);
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP ||
                    motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                view.setAlpha(1f);
            }
            // Returning false leaves the event unconsumed, so the click listener still fires.
            return false;
        }
    };

    /**
     * Besides the wave's visibility, this switches the duration text between the playing colour
     * and grey, and starts or cancels the animation to match.
     */
    private void setMusicPlayAnimVisibility(final int visibility) {
        if (visibility == View.VISIBLE) {
            mMusicPlayAnim.playAnimation();
            mMusicDuration.setTextColor(mMusicDuration.getResources().getColor(R.color.ugc_music_playing_text_color));

        } else {
            mMusicPlayAnim.cancelAnimation();
            mMusicDuration.setTextColor(mMusicDuration.getResources().getColor(R.color.ugc_draft_list_item_grey));
        }
        mMusicPlayAnim.setVisibility(visibility);
    }

    public void setMusicProgressAnimVisibility(final int visibility) {
        if (visibility == View.VISIBLE) {
            mMusicProgressView.playAnimation();
        } else {
            mMusicProgressView.cancelAnimation();
        }
        mMusicProgressView.setVisibility(visibility);
    }

    /**
     * Changes views directly without touching mBean, so the next bind redraws whatever the bean
     * says. Neither branch changes the row background.
     */
    public void changePlayStatus(int status) {
        if (status == PLAY_STATUS_STOP) {
            setMusicPlayAnimVisibility(View.GONE);
            setMusicProgressAnimVisibility(View.GONE);
            mDisk.setVisibility(View.GONE);
            mMusicStatusIcon.setBackgroundResource(R.drawable.music_stop);
        } else if (status == PLAY_STATUS_PLAYING) {
            setMusicProgressAnimVisibility(View.GONE);
            mMusicStatusIcon.setBackgroundResource(R.drawable.music_palying);
            mMusicStatusIcon.setVisibility(View.VISIBLE);
            mDisk.setVisibility(View.VISIBLE);
            mDisk.startAnimation(mDiskAnimation);
            setMusicPlayAnimVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both targets forward the same call; the receiver branches on the view's id.
        if (id == R.id.music_item_info_layout) {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v,mPosition);
            }
        } else if (id == R.id.music_item_start_shoot) {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, mPosition);
            }
        }
    }
}
