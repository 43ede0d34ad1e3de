/*
 * Shows a horizontal track of alternating blank "add" segments and music clips for one video, and
 * keeps each child view in step with a parallel list of AudioPlayData entries at the same index.
 * Data enters through resetAudioData or generateAudio, which build the child containers. Taps go
 * through audioItemClick: a blank forwards to the listener, and a clip becomes the single
 * selection and gets a drag slider laid over it. The slider's callbacks resize the selected clip
 * and its neighbouring blanks, and dealActionUp merges a too-narrow blank into the other side when
 * the finger lifts. Splitting, adding, replacing, deleting, clipping and total-duration changes
 * insert or remove views and list entries at matching indexes. Several pieces of state are shared
 * across these paths: the pointer position mCurrentPositionX, the selected container, the mute
 * flag and the slider. Most operations finish by recomputing whether splitting is allowed and how
 * the mute button looks.
 */
package com.baidu.ugc.editvideo.editmusic.shaft;

import android.content.Context;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.ugc.R;
import com.baidu.ugc.editvideo.player.AudioPlayData;
import com.baidu.ugc.editvideo.record.source.multimedia.exoplayer.VLogAudioPlayer;
import com.baidu.ugc.editvideo.view.shaft.AudioMuteMaskLayer;
import com.baidu.ugc.provided.VlogReportManager;
import com.baidu.ugc.utils.DraftBoxManager;
import com.baidu.ugc.utils.ScreenUtil;
import com.baidu.ugc.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/** 音轨体，负责单个视频的所有音乐片段联动交互的容器View */
public class AudioShaft extends FrameLayout {
    /** 音乐容器 */
    private RelativeLayout mAudioEditContainer;
    /** 音乐分栏 */
    private LinearLayout mAudiosContainer;
    /** 首尾留白控件 */
    private View mStartMarginView, mEndMarginView;
    /** 记录音频片段数据的List */
    private List<AudioPlayData> mAudioPlayDataList = new ArrayList<>();
    /** 记录当前选中的音频控制容器 */
    private MusicAudioContainer mSelectMusicAudioContainer;
    /** 是否静音 */
    private boolean isAudioMuted = false;
    /** 静音按钮 */
    private View mAudioMuteView;
    /** 静音遮罩控件 */
    private AudioMuteMaskLayer mAudioMuteMask;
    /** 半屏的宽度，用作开头和尾部的留白 */
    private int mStartEndViewWidth = 0;
    /** 保证默认选中的状态 */
    private boolean mInheritSelect = false;
    /** 当前指针所在的位置 */
    private float mCurrentPositionX;
    /** 选中片段上的滑块 */
    private AudioDragSlider mDragSlider;
    /** 整体拖动时的位移 */
    private int middleMoveX;

    /**
     * 音轨的交互监听
     */
    public interface OnAudioShaftListener {
        /**
         * 点击音乐片段的回调
         *
         * @param containerView MusicAudioContainer对象
         * @param x 当前指针位置
         * @param isNewAudio 是否为新添加音频后的自动选中
         */
        void onAudioClick(View containerView, float x, boolean isNewAudio);

        /**
         * 取消当前音乐片段选中状态的回调，是会清空滑块的操作
         */
        void onCancelAudioSelectedStatus();

        /**
         * 点击滑块本身的回调
         *
         * @param v 滑块控件本身
         */
        void onAudioDragSliderClick(View v);

        /**
         * 点击添加音乐布局的回调
         *
         * @param containerView AddMusicAudioContainer对象
         */
        void onAddAudioClick(AddMusicAudioContainer containerView);

        /**
         * 点击静音按钮的回调
         *
         * @param isMuted 是否选中静音
         */
        void onAudioMuteClick(boolean isMuted, boolean isUserAction);

        /**
         * 音频片段可以被分割的回调
         *
         * @param usable 指定的音频片段是否能被分割
         */
        void onSegmentationUsableChange(boolean usable);

        /**
         * 根据包裹不同片段的控件的情况，来更新文案
         *
         * @param flag 0：不在音频片段上，1：在未选中的音频片段上，2：在选中的音频片段上
         */
        void updatePromptText(int flag);

        /**
         * Fired by the slider callbacks during a drag. The left and right handles fire it only
         * when the clamped step is non-zero; a whole-clip move fires it before clamping.
         */
        void dragOrMove();

        /**
         * Fired after dealActionUp has finished snapping narrow blanks, and before the one-time
         * drag reports are sent.
         */
        void onActionUp();
    }

    /**
     * May be null. Every callback site, including updateSegmentationUsable and updatePromptText,
     * checks it first and skips the call.
     */
    private OnAudioShaftListener mOnAudioShaftListener;

    /**
     * 此方法用来设置接口监听
     */
    public void setOnVideoShaftListener(OnAudioShaftListener onAudioShaftListener) {
        // Passing null turns off all callbacks; the track itself keeps working.
        mOnAudioShaftListener = onAudioShaftListener;
    }

    /**
     * All three constructors call initView, so the layout, view references and end padding exist
     * no matter how the view is created.
     */
    public AudioShaft(@NonNull Context context) {
        super(context);
        initView();
    }

    public AudioShaft(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AudioShaft(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Smallest pixel width, derived from 4.8dp, that a clip may be dragged down to. It is also the
     * margin near a clip's edges where splitting is refused, and the width below which a blank is
     * merged away on release.
     */
    private int minAudioViewWidth;

    /**
     * The order matters: the layout must be inflated before findViews can look up its children,
     * and bindListener and applyData dereference those children.
     */
    public void initView() {
        minAudioViewWidth = UIUtils.dip2px(getContext(), 4.8f);
        // Inflating with this as the root attaches the layout's views directly under the
        // FrameLayout.
        inflate(getContext(), R.layout.layout_audio_shaft, this);
        findViews();
        bindListener();
        applyData();
    }

    public void findViews() {
        mAudioEditContainer = findViewById(R.id.audio_edit_container);
        mAudiosContainer = findViewById(R.id.audio_ll);
        mAudioMuteMask = findViewById(R.id.audio_mute_mask_layer);
        mStartMarginView = findViewById(R.id.view_start);
        mEndMarginView = findViewById(R.id.view_end);
        mAudioMuteView = findViewById(R.id.view_mute_volume);
    }

    /**
     * The mute button toggles the current state through setAudioMuted, flagging the change as a
     * user action.
     */
    public void bindListener() {
        mAudioMuteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onVideoMuteBtnClick();
            }
        });
    }

    public void applyData() {
        // Each end gets padding equal to half the screen width; for example, a 1080px-wide screen
        // gives 540px of padding before the first segment and after the last.
        mStartEndViewWidth = ScreenUtil.getScreenWidth() / 2;
        // 动态更新首尾留白的宽度即可
        mStartMarginView.getLayoutParams().width = mStartEndViewWidth;
        mEndMarginView.getLayoutParams().width = mStartEndViewWidth;

        // At construction the segment row has no children, so this shows the unmuted button at
        // full opacity with the mask hidden.
        updateMuteViewStatus();
    }

    public void resetAudioData(List<AudioPlayData> audioDataList, boolean isMute) {
        // A null or empty list returns before anything is cleared, so the existing segments stay
        // on screen.
        if (audioDataList == null || audioDataList.size() == 0) {
            return;
        }

        // Clearing both the list and the views together keeps their indexes aligned before
        // generateAudio appends fresh entries to each.
        mAudioPlayDataList.clear();
        mAudiosContainer.removeAllViews();
        generateAudio(audioDataList, isMute);
    }

    /**
    * 此方法用来生成音频片段
    */
    public void generateAudio(List<AudioPlayData> audioPlayDataList, boolean isMute, float positionX) {
        // The pointer position is stored first so that the split-availability check posted at the
        // end of generateAudio reads the new value.
        mCurrentPositionX = positionX;
        generateAudio(audioPlayDataList, isMute);
    }

    /**
    * 此方法用来生成音频片段
    */
    public void generateAudio(List<AudioPlayData> audioPlayDataList, boolean isMute) {
        // Empty input also skips the mute sync and the split check below.
        if (audioPlayDataList == null || audioPlayDataList.size() == 0) {
            return;
        }

        // Entries are appended, not replaced. The list is filled before any view is created so
        // that checkViewRightMargin can find each entry's index while its view is being set up.
        mAudioPlayDataList.addAll(audioPlayDataList);

        // Input is read as blank, clip, blank, clip…: even indexes become AddMusicAudioContainer
        // blanks and odd indexes become music clips. For example, three entries give a blank, one
        // clip, and a trailing blank.
        for (int i = 0; i < audioPlayDataList.size(); i++) {
            final BaseMusicAudioContainer accompanimentAudioContainer;

            // 暂时用位置来当判断
            if (i % 2 == 0) {
                accompanimentAudioContainer = new AddMusicAudioContainer(getContext());
            } else {
                // 由于涉及到背景填充色的交替问题，所以这里要进行处理
                accompanimentAudioContainer = new MusicAudioContainer(getContext());
                // Clips sit at odd indexes, so index % 4 alternates between 1 and 3. Clips at 1,
                // 3, 5 and 7 therefore get the first, second, first and second colour in turn.
                if (i % 4 == 1) {
                    accompanimentAudioContainer.setBgColor("#6041CF");
                } else {
                    accompanimentAudioContainer.setBgColor("#446CF0");
                }
            }

            accompanimentAudioContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    audioItemClick(v);
                }
            });
            // The view is added before setData is called, so the view and the list entry share the
            // same index when the margin rule is evaluated. For example, the final entry with a
            // positive end minus start gets no right margin.
            mAudiosContainer.addView(accompanimentAudioContainer);
            accompanimentAudioContainer.setData(audioPlayDataList.get(i),
                    checkViewRightMargin(audioPlayDataList.get(i)));
        }

        // 同步静音状态，只有一个片段时不允许静音
        setAudioMuted(isMute, false);

        // The check is posted because getContainerOfPosition compares the pointer against child
        // getLeft and getRealWidth, which only hold real values after the new children have been
        // laid out.
        post(new Runnable() {
            @Override
            public void run() {
                // 在生成完所有片段之后，更新分割按钮的可用状态
                updateSegmentationUsable();
            }
        });
    }

    /**
     * 当弹窗选中音乐之后，更新对应位置新建的控件或者选中的控件
     *
     * @param audioPlayData AudioPlayData 对象
     * @param audioContainer 包含数据的容器
     */
    public void onMusicSelect(AudioPlayData audioPlayData, BaseMusicAudioContainer audioContainer) {
        // A null selection result is ignored. Anything that is not a blank container, including
        // null, replaces the currently selected clip instead of inserting a new one.
        if (audioPlayData == null) {
            return;
        }

        if (audioContainer == null || !(audioContainer instanceof AddMusicAudioContainer)) {
            replaceAudio(audioPlayData);
        } else {
            addAudio(audioPlayData, (AddMusicAudioContainer) audioContainer);
        }
    }

    /**
     * 新建音频并更新对应的控件和数据源
     *
     * @param audioPlayData 音频数据
     * @param container 新建的控件
     */
    public void addAudio(AudioPlayData audioPlayData, AddMusicAudioContainer container) {
        // The blank that was tapped must still carry its data, because its duration and the "+"
        // offset define how much room the new audio gets.
        if (audioPlayData == null || container == null || container.getAudioPlayData() == null) {
            return;
        }

        // Index of the blank being split. The new clip goes right after it, followed by a new
        // trailing blank.
        int position = mAudiosContainer.indexOfChild(container);

        // The offset is the time inside the blank where the "+" marker sits. The blank keeps the
        // part before the offset and the rest is shared between the new clip and a new blank.
        AudioPlayData cutPlayData = container.getAudioPlayData();
        int offset = (int) container.getOffsetTime();
        // 新音频之后剩余的空白片段
        AudioPlayData newAudioPlayData = new AudioPlayData(null, 0, 0, 0f);
        // 根据新建音频的时长，确定“+”所在片段之后是否还有剩余的空白
        if (audioPlayData.realDuration >= (cutPlayData.realDuration - offset)) {
            // The new audio is longer than the room left, so its out-point is cut to fit and the
            // trailing blank is empty. For example, with a 10000ms blank, a 4000ms offset and
            // 8000ms of audio, the clip runs start to start+6000 and the blank after it is 0.
            audioPlayData.end = audioPlayData.start + (cutPlayData.realDuration - offset);
            newAudioPlayData.end = 0;
            newAudioPlayData.start = 0;
            newAudioPlayData.realDuration = 0;
        } else {
            // The new audio fits with room to spare, so the remainder becomes the trailing blank.
            // For example, a 10000ms blank, a 4000ms offset and 3000ms of audio leave a 3000ms
            // blank.
            newAudioPlayData.start = 0;
            newAudioPlayData.end = newAudioPlayData.realDuration =
                    cutPlayData.realDuration - offset - audioPlayData.realDuration;
        }
        // The tapped blank shrinks to the time before the "+" (start + offset, e.g. 4000ms), and
        // its start is reset to 0 so that end equals its duration.
        cutPlayData.end =
                cutPlayData.realDuration = cutPlayData.start + offset;
        cutPlayData.start = 0;
        container.setData(cutPlayData, false);
        // The shrunken blank's "+" goes back to its left edge, because the old offset no longer
        // lies inside it.
        container.updateAddViewOffset(0f);

        MusicAudioContainer accompanimentAudioContainer = new MusicAudioContainer(getContext());
        // New clips default to the first colour. If the clip before the tapped blank (index
        // position-1, which exists only when position > 1) has a non-empty colour other than the
        // second one, the new clip takes the second colour to keep neighbouring clips alternating.
        accompanimentAudioContainer.setBgColor("#6041CF");
        if (position > 1) {
            BaseMusicAudioContainer containerView = (BaseMusicAudioContainer) mAudiosContainer.getChildAt(position - 1);
            if (containerView != null && !TextUtils.isEmpty(containerView.getBgColor())
                    && !"#446CF0".equals(containerView.getBgColor())) {
                accompanimentAudioContainer.setBgColor("#446CF0");
            }
        }
        accompanimentAudioContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                audioItemClick(v);
            }
        });
        AddMusicAudioContainer musicAudioContainer = new AddMusicAudioContainer(getContext());
        musicAudioContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                audioItemClick(v);
            }
        });
        // Views and list entries are inserted at the same two indexes (clip at position+1, blank
        // at position+2), so children and data stay aligned and the pattern of alternating blanks
        // and clips is kept.
        mAudiosContainer.addView(accompanimentAudioContainer, position + 1);
        mAudioPlayDataList.add(position + 1, audioPlayData);
        mAudiosContainer.addView(musicAudioContainer, position + 2);
        mAudioPlayDataList.add(position + 2, newAudioPlayData);
        // Called only after both list inserts, so the margin rule sees the final order; for
        // example, a zero-length trailing blank removes the right margin from the new clip.
        accompanimentAudioContainer.setData(audioPlayData, checkViewRightMargin(audioPlayData));
        musicAudioContainer.setData(newAudioPlayData, checkViewRightMargin(newAudioPlayData));
        // 默认选中新添加的音频
        accompanimentAudioContainer.post(new Runnable() {
            @Override
            public void run() {
                // Posted so the new clip has been laid out before its left, width and height are
                // used to place the slider. The true flag is forwarded to the listener as
                // isNewAudio.
                musicAudioContainerClick(accompanimentAudioContainer, true);
            }
        });

        // 新建的音频是有声音的，所以这里取消静音状态
        isAudioMuted = false;
        // 既然是新增音频，就需要判断是否出现音频分割的操作
        updateSegmentationUsable();
        // Only the button and the mask are refreshed here for the cleared mute flag;
        // updateMuteState is not called on the containers in this path.
        updateMuteViewStatus();
    }

    /**
     * 更换选中包含音频数据的容器中的数据，播放数据的个数不变
     *
     * @param rawAudioPlayData 更换的音频数据
     */
    public void replaceAudio(AudioPlayData rawAudioPlayData) {
        // Replacement always targets the current selection, so nothing happens if no clip is
        // selected.
        if (mSelectMusicAudioContainer == null || rawAudioPlayData == null) {
            return;
        }

        // 代表替换音乐
        AudioPlayData selectAudioPlayData = mSelectMusicAudioContainer.getAudioPlayData();
        if (selectAudioPlayData == null) {
            return;
        }

        // The new audio's full length is compared with the selected clip's visible span (end -
        // start). A shorter replacement leaves a gap, and that gap is added to the blank that
        // follows the clip.
        if (rawAudioPlayData.realDuration < (selectAudioPlayData.end - selectAudioPlayData.start)) {
            // 如果替换的音频比选中的音频短，这时需要调整其后面的音频数据，也就是更新新建控件和对应数据源
            int postion = mAudiosContainer.indexOfChild(mSelectMusicAudioContainer);
            // The clip must still be a child and must have a following child; otherwise the
            // replacement is dropped entirely and the list is not changed.
            if (postion < 0) {
                return;
            }
            postion += 1;
            if (postion >= mAudiosContainer.getChildCount()) {
                return;
            }

            View addContainer = mAudiosContainer.getChildAt(postion);
            // The gap can only go to a blank, so a following view of any other type cancels the
            // replacement.
            if (addContainer == null || !(addContainer instanceof AddMusicAudioContainer)) {
                return;
            }

            AddMusicAudioContainer musicAudioContainer = (AddMusicAudioContainer) addContainer;
            AudioPlayData addAudioplayData = musicAudioContainer.getAudioPlayData();
            // The blank grows by the visible span minus the new length. For example, a clip
            // showing 2000..8000 (6000ms) replaced by 4000ms of audio turns a 3000ms blank into
            // 5000ms.
            addAudioplayData.end =
                    addAudioplayData.realDuration =
                            addAudioplayData.end + selectAudioPlayData.end - selectAudioPlayData.start - rawAudioPlayData.realDuration;
            // 更新数据
            mSelectMusicAudioContainer.setData(rawAudioPlayData, checkViewRightMargin(rawAudioPlayData));
            musicAudioContainer.setData(addAudioplayData, checkViewRightMargin(addAudioplayData));
        } else {
            // When the new audio is at least as long, its out-point is set to the old visible span
            // so the clip keeps its width. For example, with a 6000ms span, 10000ms of audio gets
            // end = 6000, and its start is left as it came in.
            rawAudioPlayData.end = selectAudioPlayData.end - selectAudioPlayData.start;
            mSelectMusicAudioContainer.setData(rawAudioPlayData);
        }

        // The old entry is located with indexOf and swapped in the same slot, so the list order
        // stays aligned with the views. If the entry is not found, the list is left as is.
        int index = mAudioPlayDataList.indexOf(selectAudioPlayData);
        if (index >= 0 && index < mAudioPlayDataList.size()) {
            mAudioPlayDataList.remove(index);
            mAudioPlayDataList.add(index, rawAudioPlayData);
        }
    }

    /**
     * 点击分割按钮，根据当前指针所在的位置进行分割
     */
    public void onSegmentationClick() {
        // A split is only allowed on a music clip with the pointer more than minAudioViewWidth
        // inside both of its edges, so neither half can end up narrower than the minimum.
        BaseMusicAudioContainer containerView = getContainerOfPosition(mCurrentPositionX);
        if (containerView == null || !(containerView instanceof MusicAudioContainer)
                || (mCurrentPositionX <= (containerView.getLeft() + minAudioViewWidth))
                || mCurrentPositionX >= (containerView.getRight() - minAudioViewWidth)) {
            return;
        }

        AudioPlayData containerPlayData = containerView.getAudioPlayData();
        if (containerPlayData == null) {
            return;
        }
        // Index of the clip being split. The two new views go right after it.
        int index = mAudiosContainer.indexOfChild(containerView);

        // A zero-length blank is inserted between the two halves so that blanks and clips still
        // alternate.
        AudioPlayData inertAudioPlayData = new AudioPlayData(null, 0, 0, 0f);

        // The clone keeps the original end and realDuration for the second half before the first
        // half's end is changed.
        AudioPlayData currentAudioPlayData = containerPlayData.clone();

        // 指针在控件中的位置
        int positionX = (int) (mCurrentPositionX - containerView.getLeft());

        // 进行换算，然后转换为毫秒
        int timeChange = (int) containerView.width2Time(positionX);
        // The first half ends at the pointer's time inside the clip. For example, a clip covering
        // 1000..9000 with the pointer at a width that maps to 3000ms becomes 1000..4000.
        containerPlayData.end = containerPlayData.start + timeChange;
        AddMusicAudioContainer addAudioContainer = new AddMusicAudioContainer(getContext());
        addAudioContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                audioItemClick(v);
            }
        });
        // The second half starts where the first ends, giving 4000..9000 in the same example, so
        // the audio is continuous.
        currentAudioPlayData.start = containerPlayData.end;

        MusicAudioContainer musicAudioContainer = new MusicAudioContainer(getContext());
        // The second half takes the second colour only if the original clip had it; otherwise it
        // uses the first colour, so both halves match the original.
        musicAudioContainer.setBgColor("#6041CF");
        if (!TextUtils.isEmpty(containerView.getBgColor()) && "#446CF0".equals(containerView.getBgColor())) {
            musicAudioContainer.setBgColor("#446CF0");
        }
        musicAudioContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                audioItemClick(v);
            }
        });

        // Resulting order: first half, empty blank, second half, with the list inserts made at the
        // same indexes as the views.
        mAudiosContainer.addView(addAudioContainer, index + 1);
        mAudioPlayDataList.add(index + 1, inertAudioPlayData);
        mAudiosContainer.addView(musicAudioContainer, index + 2);
        mAudioPlayDataList.add(index + 2, currentAudioPlayData);
        // The first half is given the pointer's pixel offset as its width directly, so it does not
        // need to convert its new time span back into a width.
        containerView.updateDataWithWidth(containerPlayData, positionX, checkViewRightMargin(containerPlayData));
        addAudioContainer.setData(inertAudioPlayData, checkViewRightMargin(inertAudioPlayData));
        musicAudioContainer.setData(currentAudioPlayData, checkViewRightMargin(currentAudioPlayData));
        // 默认选中新添加的音频
        musicAudioContainer.post(new Runnable() {
            @Override
            public void run() {
                // The posted click runs after layout and goes through audioItemClick, which
                // selects the second half and places the slider on it.
                musicAudioContainer.performClick();
            }
        });
    }

    /**
     * 点击静音选择按钮
     */
    public void onVideoMuteBtnClick() {
        // Flips the current state. Muting can still be refused inside setAudioMuted.
        setAudioMuted(!isAudioMuted, true);
    }

    /**
     * @param isMuted
     * @param isUserAction 是否是用户主动操作
     */
    public void setAudioMuted(boolean isMuted, boolean isUserAction) {
        // An empty track has nothing to mute or unmute.
        if (mAudiosContainer == null || mAudiosContainer.getChildCount() == 0) {
            return;
        }
        // 静音的话，这里需要判断音频片段个数，如果是只有短视频，就不让设置静音操作
        if (isMuted && mAudiosContainer.getChildCount() == 1) {
            // A single child is a lone blank with no music, so muting is refused; unmuting still
            // goes through.
            return;
        }

        // The selection is cleared, and the auto-reselect flag turned off, because muted clips
        // ignore taps in audioItemClick.
        isAudioMuted = isMuted;
        // 只要这个操作，就需要重置选中的状态
        cancelSelectedStatusThorough();
        // Every blank and clip gets the new state, so the whole track is shown consistently.
        for (int i = 0; i < mAudiosContainer.getChildCount(); i++) {
            View selectView = mAudiosContainer.getChildAt(i);
            if (selectView != null && selectView instanceof BaseMusicAudioContainer) {
                ((BaseMusicAudioContainer) selectView).updateMuteState(isAudioMuted);
            }
        }
        updateMuteViewStatus();
        // 更新指定片段的可分割能力
        updateSegmentationUsable();
        // isUserAction lets the listener tell a button tap apart from a state sync made by
        // generateAudio.
        if (mOnAudioShaftListener != null) {
            mOnAudioShaftListener.onAudioMuteClick(isAudioMuted, isUserAction);
        }
    }

    /**
     * 点击不同音频控件的情况
     *
     * @param view 点击的控件对象，这里需要区分点击MusicAudioContainer还是点击AddMusicAudioContainer
     */
    public void audioItemClick(View view) {
        // Muted containers swallow taps. Otherwise blanks open the add flow and clips become the
        // selection; other view types are ignored.
        if (view == null) {
            return;
        }

        if (view instanceof BaseMusicAudioContainer
                && ((BaseMusicAudioContainer) view).mIsMuted) {
            return;
        }

        if (view instanceof AddMusicAudioContainer) {
            addMusicAudioContainerClick((AddMusicAudioContainer) view);
        } else if (view instanceof MusicAudioContainer) {
            musicAudioContainerClick((MusicAudioContainer) view, false);
        }
    }

    /**
     * 新建音频片段的点击事件
     *
     * @param view AddMusicAudioContainer
     */
    public void addMusicAudioContainerClick(AddMusicAudioContainer view) {
        // The insert does not happen here. The listener gets the blank, and it is inserted later
        // when that same container is passed back to onMusicSelect.
        if (mOnAudioShaftListener != null) {
            mOnAudioShaftListener.onAddAudioClick(view);
        }
    }


    /**
     * 存在滑块，音频片段的点击事件
     *
     * @param view MusicAudioContainer
     * @param isUserAction 是否为新添加音频后的自动选中
     */
    public void musicAudioContainerClick(MusicAudioContainer view, boolean isUserAction) {
        // 重置选中的状态
        cancelSelectedStatus();
        // 最多只能存在一个滑块
        mInheritSelect = true;
        // Setting the inherit flag means that, after the pointer moves off this clip and deselects
        // it, moving onto any clip selects that clip again through updateMusicContainerState.
        mSelectMusicAudioContainer = view;
        mSelectMusicAudioContainer.setSelected(true);
        // 确定选中片段在当前容器中的位置
        final int selectPosition = mAudiosContainer.indexOfChild(mSelectMusicAudioContainer);

        // 动态创建滑块
        if (mDragSlider == null) {
            // The slider is inflated without a parent and reused while the selection changes.
            // cancelSelectedStatus drops it after removing it, so the next selection inflates a
            // fresh one.
            mDragSlider = (AudioDragSlider) LayoutInflater.from(getContext()).inflate(R.layout.view_drag_slider, null);
        }
        // The handles extend outside the clip on both sides, so the thumb width shifts the slider
        // left and widens it. For example, a row left of 540, a clip left of 300 and a 20px thumb
        // give x = 820.
        int dragWidth = mDragSlider.getThumbWidth();
        // 设置位置，由于音频容器和滑块同属RelativeLayout，所以Y不用动，X动下即可
        // 两个手柄在片段两侧外扩，所以要减去手柄的宽度
        int dragPositionX =
                mAudiosContainer.getLeft() + mSelectMusicAudioContainer.getLeft() - dragWidth;
        // 滑块宽度缩短2dp，sliderwidth=width-2 + 2*dragwidth
        int dragSliderWidth =
                mSelectMusicAudioContainer.getRealWidth() - UIUtils.dip2px(getContext(), 2f) + 2 * dragWidth;
        // 滑块的高度就是容器的本身
        int dragSliderHeight =
                mSelectMusicAudioContainer.getHeight();

        // A view can have only one parent, so it is detached from its previous container before
        // being added again.
        if (mDragSlider.getParent() != null) {
            ((ViewGroup) mDragSlider.getParent()).removeView(mDragSlider);
        }
        // For example, a 200px clip, a 2dp inset of about 6px and a 20px thumb give a slider 200 -
        // 6 + 40 = 234px wide.
        mDragSlider.setX(dragPositionX);

        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(dragSliderWidth, dragSliderHeight);
        // The slider shares the RelativeLayout with the segment row, so centring it vertically
        // lines it up with the clip and only x needs setting.
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // addview即可
        mAudioEditContainer.addView(mDragSlider, layoutParams);
        // Each drag callback returns the pixel distance it actually applied after clamping, and
        // the slider moves by that amount.
        mDragSlider.setDragStateListener(new AudioDragSlider.DragStateListener() {
            @Override
            public void onClick(View v) {
                if (mOnAudioShaftListener != null) {
                    mOnAudioShaftListener.onAudioDragSliderClick(v);
                }
            }

            @Override
            public int dragToLeft(View v, int dx) {
                // Dragging the left handle needs a blank on each side of the clip. selectPosition
                // was captured when the clip was clicked.
                if (selectPosition - 1 < 0 || selectPosition + 1 >= mAudiosContainer.getChildCount()) {
                    return 0;
                }
                // Clears any earlier whole-clip move so that release snapping does not use an old
                // direction.
                middleMoveX = 0;
                BaseMusicAudioContainer leftContain = (BaseMusicAudioContainer)
                        mAudiosContainer.getChildAt(selectPosition - 1);
                if (leftContain == null || mSelectMusicAudioContainer == null || mSelectMusicAudioContainer.getAudioPlayData() == null) {
                    return 0;
                }
                // Moving right shrinks the clip, keeping at least minAudioViewWidth; for example,
                // a 200px clip with a 14px minimum caps dx = 250 at 186. Moving left is capped by
                // the audio's in-point and by the left blank's width; for example, dx = -100 with
                // the in-point at 60px and an 80px blank gives -60.
                int realDx = dx;
                if (dx > 0) {
                    // 不能超过自身的宽度最小值
                    realDx =
                            Math.min(dx, mSelectMusicAudioContainer.getRealWidth() - minAudioViewWidth);
                } else if (dx < 0) {
                    // 不能超过自身的入点
                    realDx =
                            Math.max(dx, -mSelectMusicAudioContainer.time2Width(mSelectMusicAudioContainer.getAudioPlayData().start));
                    // 不能超过左侧的容器
                    realDx =
                            Math.max(realDx, -leftContain.getRealWidth());
                }
                if (realDx != 0) {
                    if (mOnAudioShaftListener != null) {
                        mOnAudioShaftListener.dragOrMove();
                    }

                    // The cast relies on blanks and clips alternating, which puts a blank next to
                    // every clip.
                    dealLeftThumbDrag((AddMusicAudioContainer) leftContain, realDx);
                }
                return realDx;
            }

            @Override
            public int dragToRight(View v, int dx) {
                // Only a following blank is needed here, because this drag changes the clip's
                // out-point and the blank to its right.
                if (selectPosition + 1 >= mAudiosContainer.getChildCount()) {
                    return 0;
                }
                middleMoveX = 0;
                BaseMusicAudioContainer rightContain =
                        (BaseMusicAudioContainer) mAudiosContainer.getChildAt(selectPosition + 1);
                if (rightContain == null || mSelectMusicAudioContainer == null || mSelectMusicAudioContainer.getAudioPlayData() == null) {
                    return 0;
                }
                int realDx = dx;
                // Shrinking keeps at least minAudioViewWidth. Growing is capped both by the unused
                // audio after the out-point (realDuration - end, converted to px) and by the right
                // blank's width.
                if (dx < 0) {
                    // 不能超过自身的宽度最小值
                    realDx =
                            Math.max(dx, minAudioViewWidth - mSelectMusicAudioContainer.getRealWidth());
                } else if (dx > 0) {
                    // 不能超过音频出点之后剩余的时长
                    realDx =
                            Math.min(dx, mSelectMusicAudioContainer.time2Width(mSelectMusicAudioContainer.getAudioPlayData().realDuration - mSelectMusicAudioContainer.getAudioPlayData().end));
                    // 不能超过右侧的容器
                    realDx =
                            Math.min(realDx, rightContain.getRealWidth());
                }
                if (realDx != 0) {
                    if (mOnAudioShaftListener != null) {
                        mOnAudioShaftListener.dragOrMove();
                    }

                    dealRightThumbDrag((AddMusicAudioContainer) rightContain, realDx);
                    mVibrator = null;
                }
                return realDx;
            }

            @Override
            public int middleDrag(View v, int dx) {
                // A whole-clip move needs a blank on each side to trade width between them.
                if (selectPosition - 1 < 0 || selectPosition + 1 >= mAudiosContainer.getChildCount()) {
                    return 0;
                }
                // The listener is told before clamping, so it fires even when the move is fully
                // blocked.
                if (mOnAudioShaftListener != null) {
                    mOnAudioShaftListener.dragOrMove();
                }
                BaseMusicAudioContainer leftContain = (BaseMusicAudioContainer)
                        mAudiosContainer.getChildAt(selectPosition - 1);
                BaseMusicAudioContainer rightContain = (BaseMusicAudioContainer)
                        mAudiosContainer.getChildAt(selectPosition + 1);

                if (leftContain == null || rightContain == null || mSelectMusicAudioContainer == null) {
                    return 0;
                }
                int realDx = dx;
                // Only the neighbouring blank widths limit a move; the clip's own in-point and
                // out-point stay the same.
                if (realDx < 0) {
                    // 不能超过边界
                    realDx =
                            Math.max(dx, -leftContain.getRealWidth());
                } else if (realDx > 0) {
                    // 不能超过边界
                    realDx =
                            Math.min(dx, rightContain.getRealWidth());
                }
                if (realDx != 0) {
                    // The signed offset is kept so dealActionUp knows which blank the clip was
                    // moving toward.
                    middleMoveX = realDx;
                    dealMideleDrag((AddMusicAudioContainer) leftContain, (AddMusicAudioContainer) rightContain, realDx);
                }
                return realDx;
            }

            @Override
            public void onActionUp(int mode) {
                // Snapping is done before the listener's onActionUp, so the listener sees the
                // final layout.
                dealActionUp(selectPosition, mode);
                if (mOnAudioShaftListener != null) {
                    mOnAudioShaftListener.onActionUp();
                }

                // Only modes 1 to 3 (left handle, right handle, whole move) are counted for
                // reporting.
                if (mode < 1 || mode > 3) {
                    return;
                }

                // Flags in the current draft make each kind of report go out once per draft:
                // isDragHandle covers both handles and isMoveAudio covers whole moves.
                DraftBoxManager.DraftSaveBean backUpAndSaveBean =
                        DraftBoxManager.getInstance().getDraftSaveBean();
                if (backUpAndSaveBean.mDraftEditSaveBean == null) {
                    backUpAndSaveBean.mDraftEditSaveBean = new DraftBoxManager.DraftEditSaveBean();
                }

                DraftBoxManager.DraftEditSaveBean draftEditSaveBean = backUpAndSaveBean.mDraftEditSaveBean;
                switch (mode) {
                    case 1:
                    case 2:
                        if (draftEditSaveBean.isDragHandle) {
                            break;
                        }
                        draftEditSaveBean.isDragHandle = true;
                        VlogReportManager.doClickReport("drag_handle", "vlog_edit",
                                "music", null, null,
                                null, null, null);
                        break;
                    case 3:
                        // The return here ends the method the same way a break would, since
                        // nothing follows the switch.
                        if (draftEditSaveBean.isMoveAudio) {
                            return;
                        }
                        // 第一次操作，进行上报
                        VlogReportManager.doClickReport("drag_audio_track", "vlog_edit",
                                "music", null, null,
                                null, null, null);
                        draftEditSaveBean.isMoveAudio = true;
                        break;
                }
            }
        });
        // The listener gets the pointer position along with the flag; true means the selection was
        // made automatically after adding audio.
        if (mOnAudioShaftListener != null) {
            mOnAudioShaftListener.onAudioClick(mSelectMusicAudioContainer, mCurrentPositionX, isUserAction);
        }

        // 更新分割按钮的可用状态
        updateSegmentationUsable();
    }

    /**
     * Used as a latch: it is set when a blank reaches zero width and a short vibration fires, and
     * cleared once the width is non-zero again. This gives one buzz per contact with the edge
     * instead of one per move step.
     */
    private Vibrator mVibrator;

    /**
     * 左侧滑块拖动时的联动关系
     *
     * @param leftContain 左侧控件
     * @param dx x
     */
    private void dealLeftThumbDrag(final AddMusicAudioContainer leftContain, int dx) {
        // 左侧空白片段的宽度随之变换，选中片段的入点同步移动
        AudioPlayData leftAudioPlayData = leftContain.getAudioPlayData();
        // The variable realTime holds a pixel width. The left blank becomes width + dx, and its
        // end and realDuration are recomputed from that width, so for blanks end always equals
        // their length.
        int realTime = leftContain.getRealWidth() + dx;
        int leftEnd =
                (int) (leftAudioPlayData.start + leftContain.width2Time(realTime));
        leftAudioPlayData.end = leftEnd;
        leftAudioPlayData.realDuration = leftEnd;

        // The blank is given the pixel width directly, so its view does not drift from rounding in
        // the time conversion.
        leftContain.updateDataWithWidth(leftAudioPlayData, realTime, checkViewRightMargin(leftAudioPlayData));

        // The clip keeps its out-point and moves its in-point: start = end - time(width - dx). For
        // example, with end 8000 and a new width worth 5000ms, start becomes 3000.
        AudioPlayData rightAudioPlayData = mSelectMusicAudioContainer.getAudioPlayData();
        realTime = mSelectMusicAudioContainer.getRealWidth() - dx;
        int rightStart = (int) (rightAudioPlayData.end - mSelectMusicAudioContainer.width2Time(realTime));
        rightAudioPlayData.start = rightStart;
        mSelectMusicAudioContainer.updateDataWithWidth(rightAudioPlayData, realTime, checkViewRightMargin(rightAudioPlayData));

        // Posted so the width check reads the value after the update above has taken effect.
        leftContain.post(new Runnable() {
            @Override
            public void run() {
                if (leftContain.getRealWidth() == 0 && mVibrator == null) {
                    mVibrator =
                            (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                    mVibrator.vibrate(25);
                } else if (leftContain.getRealWidth() != 0) {
                    mVibrator = null;
                }
            }
        });
    }

    /**
     * 右侧滑块拖动时的联动关系
     *
     * @param rightContain 右侧控件
     * @param dx 偏移量
     */
    private void dealRightThumbDrag(final AddMusicAudioContainer rightContain, int dx) {
        // 右侧空白片段的宽度随之变换，选中片段的出点同步移动
        AudioPlayData rightAudioPlayData = rightContain.getAudioPlayData();
        // Mirrors the left handle: the right blank shrinks by dx while the clip's out-point moves
        // by the same pixel amount.
        int realTime = rightContain.getRealWidth() - dx;
        int tempEnd =
                (int) (rightAudioPlayData.start + rightContain.width2Time(realTime));
        rightAudioPlayData.end = tempEnd;
        rightAudioPlayData.realDuration = tempEnd;

        rightContain.updateDataWithWidth(rightAudioPlayData, realTime, checkViewRightMargin(rightAudioPlayData));

        AudioPlayData selectAudioPlayData = mSelectMusicAudioContainer.getAudioPlayData();
        realTime = mSelectMusicAudioContainer.getRealWidth() + dx;
        // The clip keeps its in-point and derives its new out-point from its new width: end =
        // start + time(width + dx).
        tempEnd = (int) (selectAudioPlayData.start + mSelectMusicAudioContainer.width2Time(realTime));
        selectAudioPlayData.end = tempEnd;
        mSelectMusicAudioContainer.updateDataWithWidth(selectAudioPlayData, realTime, checkViewRightMargin(selectAudioPlayData));

        // The boundary vibration uses the same latch as the left handle, and runs after the width
        // change has been applied.
        rightContain.post(new Runnable() {
            @Override
            public void run() {
                if (rightContain.getRealWidth() == 0 && mVibrator == null) {
                    mVibrator =
                            (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                    mVibrator.vibrate(25);
                } else if (rightContain.getRealWidth() != 0) {
                    mVibrator = null;
                }
            }
        });
    }

    /**
     * 双滑块拖动联动
     *
     * @param leftContain 左侧控件
     * @param rightContain 右侧控件
     * @param dx 偏移量
     */
    private void dealMideleDrag(final AddMusicAudioContainer leftContain, final AddMusicAudioContainer rightContain, int dx) {
        // Guarded because this can be reached after the selection has been cleared.
        if (leftContain == null || rightContain == null || mSelectMusicAudioContainer == null) {
            return;
        }
        // 整体拖动时，左侧空白变宽多少，右侧空白就变窄多少
        AudioPlayData leftAudioPlayData = leftContain.getAudioPlayData();
        // The left blank grows and the right blank shrinks by the same number of pixels, so the
        // clip slides with its span unchanged. For example, dx = 40 turns 100px and 60px blanks
        // into 140px and 20px.
        int tempTime = leftContain.getRealWidth() + dx;
        int tempTimeEnd = (int) (leftAudioPlayData.start + leftContain.width2Time(tempTime));
        leftAudioPlayData.end = tempTimeEnd;
        leftAudioPlayData.realDuration = tempTimeEnd;
        leftContain.updateDataWithWidth(leftAudioPlayData, tempTime, checkViewRightMargin(leftAudioPlayData));
        AudioPlayData rightAudioPlayData = rightContain.getAudioPlayData();
        tempTime = rightContain.getRealWidth() - dx;
        tempTimeEnd = (int) (rightAudioPlayData.start + rightContain.width2Time(tempTime));
        rightAudioPlayData.end = tempTimeEnd;
        rightAudioPlayData.realDuration = tempTimeEnd;
        rightContain.updateDataWithWidth(rightAudioPlayData, tempTime, checkViewRightMargin(rightAudioPlayData));

        // The clip's data does not change; setting it again refreshes the view and its right
        // margin after its neighbours have changed.
        mSelectMusicAudioContainer.setData(mSelectMusicAudioContainer.getAudioPlayData(), checkViewRightMargin(mSelectMusicAudioContainer.getAudioPlayData()));

        // Only the blank the clip is moving toward can reach zero, so only that side is checked
        // for the boundary vibration.
        if (dx > 0) {
            rightContain.post(new Runnable() {
                @Override
                public void run() {
                    if (rightContain.getRealWidth() == 0 && leftContain.getRealWidth() != 0 && mVibrator == null) {
                        mVibrator =
                                (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                        mVibrator.vibrate(25);
                    } else if (leftContain.getRealWidth() != 0 && rightContain.getRealWidth() != 0) {
                        mVibrator = null;
                    }
                }
            });
        } else if (dx < 0) {
            leftContain.post(new Runnable() {
                @Override
                public void run() {
                    if (leftContain.getRealWidth() == 0 && rightContain.getRealWidth() != 0 && mVibrator == null) {
                        mVibrator =
                                (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                        mVibrator.vibrate(25);
                    } else if (leftContain.getRealWidth() != 0 && rightContain.getRealWidth() != 0) {
                        mVibrator = null;
                    }
                }
            });
        }
    }

    /**
     * 拖动结束，过窄的空白片段被吸附合并
     *
     * @param index 选中片段的位置
     * @param mode 1：左侧滑块，2：右侧滑块，3：整体拖动
     */
    private void dealActionUp(int index, int mode) {
        // Needs both neighbouring blanks, and mode 0 means there is nothing to snap.
        if (index - 1 < 0 || index + 1 >= mAudiosContainer.getChildCount() || mode == 0) {
            return;
        }

        AddMusicAudioContainer leftContain = (AddMusicAudioContainer) mAudiosContainer.getChildAt(index - 1);
        AddMusicAudioContainer rightContain = (AddMusicAudioContainer) mAudiosContainer.getChildAt(index + 1);
        if (leftContain == null || rightContain == null || mSelectMusicAudioContainer == null) {
            return;
        }

        AudioPlayData leftAudioPlayData = leftContain.getAudioPlayData();
        AudioPlayData rightAudioPlayData = rightContain.getAudioPlayData();

        // 空白片段的宽度小于最小宽度时进行吸附，1：吸附左侧，2：吸附右侧，0：不处理
        switch (mode) {
            // The mode is remapped to a snap target: 1 merges the left blank away and 2 merges the
            // right blank away. A handle drag only checks its own side's blank against the minimum
            // width.
            case 1:
                if (leftContain.getRealWidth() < minAudioViewWidth) {
                    mode = 1;
                } else {
                    mode = 0;
                }
                break;
            case 2:
                if (rightContain.getRealWidth() < minAudioViewWidth) {
                    mode = 2;
                } else {
                    mode = 0;
                }
                break;
            case 3:
                // For a whole move, the direction of the last move picks the side: moving right
                // can only have shrunk the right blank, and moving left the left blank.
                if (middleMoveX > 0 && rightContain.getRealWidth() < minAudioViewWidth) {
                    mode = 2;
                } else if (middleMoveX < 0 && leftContain.getRealWidth() < minAudioViewWidth) {
                    mode = 1;
                } else {
                    mode = 0;
                }
                // The move offset is cleared so the next release starts fresh.
                middleMoveX = 0;
                break;
            default:
                mode = 0;
                break;
        }

        // The left blank's duration is added to the right blank and the left blank is zeroed, so
        // the clip slides left by the old left width. For example, a 500ms left blank and a 3000ms
        // right blank become 0 and 3500.
        if (mode == 1) {
            int offset = (int) leftContain.time2Width(leftAudioPlayData.realDuration);
            // 左侧空白的时长并入右侧空白
            rightAudioPlayData.end += leftAudioPlayData.realDuration;
            rightAudioPlayData.realDuration = rightAudioPlayData.end;
            // 左侧归零
            leftAudioPlayData.start = 0;
            leftAudioPlayData.end = 0;
            leftAudioPlayData.realDuration = 0;
            // A zero-length blank gets no right margin.
            leftContain.setData(leftAudioPlayData, false);
            mSelectMusicAudioContainer.setData(mSelectMusicAudioContainer.getAudioPlayData(), checkViewRightMargin(mSelectMusicAudioContainer.getAudioPlayData()));
            rightContain.setData(rightAudioPlayData, checkViewRightMargin(rightAudioPlayData));

            // The slider is shifted by the same pixel offset as the clip so it stays over it, and
            // a longer vibration marks the snap.
            mDragSlider.setX(mDragSlider.getX() - offset);
            ((Vibrator) (getContext().getSystemService(Context.VIBRATOR_SERVICE))).vibrate(400);
        } else if (mode == 2) {
            // Mirror case: the right blank's duration is added to the left blank, the clip slides
            // right, and the slider follows by the same offset.
            int offset = (int) leftContain.time2Width(rightAudioPlayData.realDuration);
            // 右侧空白的时长并入左侧空白
            leftAudioPlayData.end += rightAudioPlayData.realDuration;
            leftAudioPlayData.realDuration = leftAudioPlayData.end;
            // 右侧归零
            rightAudioPlayData.start = 0;
            rightAudioPlayData.end = 0;
            rightAudioPlayData.realDuration = 0;
            rightContain.setData(rightAudioPlayData, false);
            mSelectMusicAudioContainer.setData(mSelectMusicAudioContainer.getAudioPlayData(), checkViewRightMargin(mSelectMusicAudioContainer.getAudioPlayData()));
            leftContain.setData(leftAudioPlayData, checkViewRightMargin(leftAudioPlayData));

            mDragSlider.setX(mDragSlider.getX() + offset);
            ((Vibrator) (getContext().getSystemService(Context.VIBRATOR_SERVICE))).vibrate(400);
        }
    }

    /**
     * 根据当前的情况，更新静音按钮的状态
     */
    private void updateMuteViewStatus() {
        // One child means only a blank and no music. The button is then shown dimmed whatever the
        // mute flag says, matching the rule that such a track cannot be muted.
        if (mAudiosContainer != null && mAudiosContainer.getChildCount() == 1) {
            // 优先判断单片段情况下的UI显示
            mAudioMuteMask.setVisibility(View.INVISIBLE);
            mAudioMuteView.setBackground(getResources().getDrawable(R.drawable.edit_audio_enabled));
            mAudioMuteView.setAlpha(0.33f);
        } else {
            if (isAudioMuted) {
                // 静音
                mAudioMuteMask.setVisibility(View.VISIBLE);
                mAudioMuteView.setBackground(getResources().getDrawable(R.drawable.edit_audio_disabled));
                mAudioMuteView.setAlpha(1f);
            } else {
                // 取消静音
                mAudioMuteMask.setVisibility(View.INVISIBLE);
                mAudioMuteView.setBackground(getResources().getDrawable(R.drawable.edit_audio_enabled));
                mAudioMuteView.setAlpha(1f);
            }
        }
    }

    /**
     * 取消当前选中的音乐片段选中状态
     */
    private void cancelSelectedStatus() {
        // Does nothing when nothing is selected, so the listener's cancel callback only fires on a
        // real deselection. mInheritSelect is left as it is.
        if (mSelectMusicAudioContainer != null) {
            // 取消选中的状态
            mSelectMusicAudioContainer.setSelected(false);
            mSelectMusicAudioContainer = null;
            // 滑块也需要去除
            if (mDragSlider != null && mDragSlider.getParent() != null) {
                ((ViewGroup) mDragSlider.getParent()).removeView(mDragSlider);
                mDragSlider = null;
            }
            // 取消选中状态的回调
            if (mOnAudioShaftListener != null) {
                mOnAudioShaftListener.onCancelAudioSelectedStatus();
            }
        }
    }

    /**
     * 根据传参进行对应控件的状态重置
     *
     * @param containerView 修改的对应MusicAudioContainer
     */
    private void cancelSelectedStatus(MusicAudioContainer containerView) {
        // Only clears the selection if it is this exact container; the pointer sweep uses this to
        // deselect clips it has left.
        if (containerView == null || mSelectMusicAudioContainer == null) {
            return;
        }

        // 当前的选择音频恰好是需要做处理的音频
        if (containerView == mSelectMusicAudioContainer) {
            cancelSelectedStatus();
        }
    }

    /**
     * 移除选中状态，并重置选中状态
     */
    public void cancelSelectedStatusThorough() {
        // Besides clearing the selection, this stops pointer movement from selecting clips
        // automatically until a clip is clicked again.
        cancelSelectedStatus();
        mInheritSelect = false;
    }

    /**
     * 删除当前选中的音频，同时数据联动，根据选中的容器位置，移除对应的控件以及数据
     */
    public void deleteAudio(final float currentX) {
        // Deleting always removes the selected clip, and it needs a blank on each side of it.
        if (mSelectMusicAudioContainer == null || mAudiosContainer == null) {
            return;
        }

        final int selectPosition = mAudiosContainer.indexOfChild(mSelectMusicAudioContainer);
        // 选中片段两侧必须都有空白片段
        if (selectPosition - 1 < 0 || selectPosition + 1 >= mAudiosContainer.getChildCount()) {
            return;
        }
        // The casts rely on blanks and clips alternating around the selected clip.
        final AddMusicAudioContainer leftView = (AddMusicAudioContainer) mAudiosContainer.getChildAt(selectPosition - 1);
        final AddMusicAudioContainer rightView = (AddMusicAudioContainer) mAudiosContainer.getChildAt(selectPosition + 1);
        AudioPlayData selfAudioPlayData = mSelectMusicAudioContainer.getAudioPlayData();
        final AudioPlayData leftAudioPlayData = leftView.getAudioPlayData();
        final AudioPlayData rightAudioPlayData = rightView.getAudioPlayData();
        if (selfAudioPlayData == null || leftAudioPlayData == null || rightAudioPlayData == null) {
            return;
        }
        // 当前选中的音乐和右侧的空白都合并到左侧的空白上
        if (mAudiosContainer.getChildCount() > 3) {
            // The clip's span and the right blank are both added to the left blank. For example, a
            // 2000ms left blank, a clip showing 1000..5000 and a 3000ms right blank leave one
            // 9000ms blank.
            leftAudioPlayData.end += (selfAudioPlayData.end - selfAudioPlayData.start) + rightAudioPlayData.end;
            leftAudioPlayData.realDuration = leftAudioPlayData.end;
            // 移除选中片段和右侧的空白片段
            mAudiosContainer.removeViews(selectPosition, 2);
            // Removing the same index twice drops the clip and then the blank that moved into its
            // slot, matching the two views removed.
            mAudioPlayDataList.remove(selectPosition);
            mAudioPlayDataList.remove(selectPosition);
            // 相当于是重新赋值
            leftView.setData(leftAudioPlayData, checkViewRightMargin(leftAudioPlayData));
            cancelSelectedStatusThorough();
        } else if (mAudiosContainer.getChildCount() == 3) {
            // 只有一个音频片段时，先移除选中的音频，动画结束后再移除右侧的空白
            mAudiosContainer.removeViewAt(selectPosition);
            // With exactly three children (blank, clip, blank), the clip is removed now and the
            // right blank, which shifts into the clip's old index, is removed when the animation
            // ends.
            mAudioPlayDataList.remove(selectPosition);
            // 状态清空
            cancelSelectedStatusThorough();
            // The left blank first grows by the clip's span only; for example, 2000 + 4000 = 6000.
            // The right blank's 3000ms is added later, giving 9000.
            leftAudioPlayData.end += (selfAudioPlayData.end - selfAudioPlayData.start);
            leftAudioPlayData.realDuration = leftAudioPlayData.end;
            leftView.setmKeepVisibility(true);
            leftView.setData(leftAudioPlayData, checkViewRightMargin(leftAudioPlayData));

            // Posted so the animation starts after the left blank has been laid out at its new
            // width.
            leftView.post(new Runnable() {
                @Override
                public void run() {
                    leftView.updateAddViewOffsetWithAnimation(currentX, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            leftAudioPlayData.end += rightAudioPlayData.end;
                            leftAudioPlayData.realDuration = leftAudioPlayData.end;
                            // selectPosition now points at the right blank, because the clip's
                            // removal shifted it down by one.
                            mAudiosContainer.removeViewAt(selectPosition);
                            mAudioPlayDataList.remove(selectPosition);
                            leftView.setData(leftAudioPlayData, false);

                            // Only one blank is left, so the mute button switches to its dimmed
                            // single-segment look.
                            updateMuteViewStatus();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    // Hides the right blank while the left blank's "+" animates toward currentX.
                    rightView.hideAddViewWithAnimation();
                }
            });
        }

        // 在对数据进行调整之后，要重新判断分割是否可用
        updateSegmentationUsable();
    }

    /**
     * 裁剪音乐后，更新当前音频容器的数据源，同时把多出的时长加到右侧的片段上
     *
     * @param audioData 音频项
     * @param dx 偏移时间
     */
    public void onMusicCliped(AudioPlayData audioData, int dx) {
        // Needs a selected clip, and applies the trimmed data to that clip.
        if (audioData == null || mSelectMusicAudioContainer == null
                || mAudiosContainer == null || mAudiosContainer.getChildCount() == 0) {
            return;
        }

        mSelectMusicAudioContainer.setData(audioData);
        mSelectMusicAudioContainer.post(new Runnable() {
            @Override
            public void run() {
                // Clicking again re-places the slider to match the clip's new width.
                mSelectMusicAudioContainer.performClick();
            }
        });
        // A positive dx, in milliseconds, is the time the clip gave up; with zero or negative dx,
        // the neighbour is left unchanged.
        if (dx <= 0) {
            return;
        }
        int currentIndex = mAudiosContainer.indexOfChild(mSelectMusicAudioContainer);
        if (currentIndex + 1 < mAudiosContainer.getChildCount()) {
            BaseMusicAudioContainer container =
                    (BaseMusicAudioContainer) mAudiosContainer.getChildAt(currentIndex + 1);
            AudioPlayData rightPlayData = container.getAudioPlayData();
            // The freed time goes to the next segment, which the alternating layout makes a blank.
            // For example, a clip shortened by 1500ms turns a 2000ms blank into 3500ms.
            rightPlayData.end += dx;
            rightPlayData.realDuration = rightPlayData.end;
            container.setData(rightPlayData, checkViewRightMargin(rightPlayData));
        }
    }

    /**
     * 更新整个音轨中音乐对应的音量
     *
     * @param player 使用的播放器对象
     * @param isMute 为true时更新所有非选中的音频片段，否则只更新选中的片段
     * @param volumeMusic 音量值
     */
    public void updateAudioVolume(VLogAudioPlayer player, boolean isMute, float volumeMusic) {
        // Requires a selection and a list the same size as the children, because list entries and
        // views are read by the same index.
        if (mSelectMusicAudioContainer == null
                || mAudiosContainer == null || mAudiosContainer.getChildCount() == 0
                || mAudioPlayDataList == null || mAudioPlayDataList.size() != mAudiosContainer.getChildCount()) {
            return;
        }

        // The player index counts only segments with a positive length, since empty blanks take no
        // player slot. For example, [empty blank, clip, 3000ms blank, clip] maps the clips to
        // player indexes 0 and 2.
        int index = 0;
        // In this branch every music clip except the selected one is set to the volume, with an
        // animation.
        if (isMute) {
            for (int i = 0; i < mAudiosContainer.getChildCount(); i++) {
                View containerView = mAudiosContainer.getChildAt(i);
                AudioPlayData audioPlayData = mAudioPlayDataList.get(i);
                if (containerView != null && containerView instanceof MusicAudioContainer
                        && containerView != mSelectMusicAudioContainer) {
                    // 更新非选中的音频片段
                    ((MusicAudioContainer) containerView).upDateVolumeWithAnimation(volumeMusic);
                    player.setVolume(index, volumeMusic);
                }

                // 只有时长大于0的片段才计入播放器的索引
                if (audioPlayData.end > audioPlayData.start) {
                    index++;
                }
            }
        } else {
            for (int i = 0; i < mAudiosContainer.getChildCount(); i++) {
                View containerView = mAudiosContainer.getChildAt(i);
                AudioPlayData audioPlayData = mAudioPlayDataList.get(i);
                // In this branch only the selected clip is set, and the loop stops once it has
                // been handled.
                if (containerView != null && containerView == mSelectMusicAudioContainer) {
                    ((MusicAudioContainer) containerView).updateVolume(volumeMusic);
                    player.setVolume(index, volumeMusic);
                    return;
                }

                // 只有时长大于0的片段才计入播放器的索引
                if (audioPlayData.end > audioPlayData.start) {
                    index++;
                }

            }
        }
    }

    /**
     * 总时长变化后，调整音轨的长度
     *
     * @param currentTime 新的总时长
     * @param totalTime 原来的总时长
     */
    public void refreshAudioFrameShaft(long currentTime, long totalTime) {
        // The selection is cleared first because both branches may add, remove or resize segments
        // under the slider.
        cancelSelectedStatusThorough();
        // Growing only lengthens the last segment, which must be a blank; otherwise nothing
        // changes.
        if (currentTime > totalTime) {
            // 作为最末尾的那个，直接加长时间即可
            AddMusicAudioContainer containerView = getLastAddMusicAudioContainer();
            if (containerView == null) {
                return;
            }

            AudioPlayData audioPlayData = containerView.getAudioPlayData();
            if (audioPlayData == null) {
                return;
            }
            // A zero-length last blank had taken the right margin away from the last clip. It is
            // about to gain time, so the clip's margin is restored.
            if (audioPlayData.realDuration == 0) {
                MusicAudioContainer lastMusicContainer = getLastMusicAudioContainer();
                if (lastMusicContainer != null) {
                    lastMusicContainer.setData(lastMusicContainer.getAudioPlayData(), true);
                }
            }

            // For example, a total growing from 30000ms to 35000ms turns an empty last blank into
            // a 5000ms one.
            audioPlayData.end += currentTime - totalTime;
            audioPlayData.realDuration = audioPlayData.end;
            containerView.setData(audioPlayData, false);
        } else {
            if (mAudiosContainer == null || mAudiosContainer.getChildCount() == 0) {
                return;
            }

            // Shrinking walks from the end, subtracting each segment's span from the old total
            // until the new total falls inside a segment.
            for (int i = mAudiosContainer.getChildCount() - 1; i >= 0; i--) {
                View containerView = mAudiosContainer.getChildAt(i);
                if (containerView == null || !(containerView instanceof BaseMusicAudioContainer)) {
                    continue;
                }

                BaseMusicAudioContainer audioContainer = (BaseMusicAudioContainer) containerView;
                AudioPlayData audioPlayData = audioContainer.getAudioPlayData();
                if (audioPlayData == null) {
                    continue;
                }

                totalTime -= (audioPlayData.end - audioPlayData.start);
                // For example, with a total of 30000 cut to 26000, a 3000ms last blank leaves
                // 27000, so the blank is removed. A clip showing 0..5000 then leaves 22000, so it
                // is trimmed to 0..4000.
                if (currentTime >= totalTime) {
                    audioPlayData.end = (int) (currentTime - totalTime) + audioPlayData.start;
                    audioContainer.setData(audioPlayData, false);

                    // 对应新建一个对象
                    if (containerView instanceof MusicAudioContainer) {
                        // A trimmed clip gets a new empty blank after it, so the track still ends
                        // with a blank and both the list and the views grow at the same index.
                        AudioPlayData insertAudioplayData = new AudioPlayData(null, 0, 0, 0f);
                        AddMusicAudioContainer addAudioContainer = new AddMusicAudioContainer(getContext());
                        addAudioContainer.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                audioItemClick(v);
                            }
                        });
                        mAudiosContainer.addView(addAudioContainer, i + 1);
                        addAudioContainer.setData(insertAudioplayData);
                        mAudioPlayDataList.add(i + 1, insertAudioplayData);

                        return;
                    }

                    // A trimmed blank keeps end equal to its length.
                    audioPlayData.realDuration = audioPlayData.end;
                    return;
                } else {
                    // Segments entirely past the new total are removed. Walking backward means the
                    // removals never shift the indexes still to be visited.
                    mAudiosContainer.removeView(containerView);
                    // The list entry is removed by object rather than by index.
                    mAudioPlayDataList.remove(audioPlayData);
                }
            }
        }
    }

    // 相关资源的返回处理
    public List<AudioPlayData> getAudioPlayDataList() {
        // The field itself is returned, so changes made by the caller alter the track's own list.
        return mAudioPlayDataList;
    }

    /**
     * 返回当前选中的数据源，这里只要返回的不为空，就说明当前存在音频片段选中
     */
    public AudioPlayData getSelecteAudioPlayBean() {
        // Non-null exactly when a clip is selected.
        if (mSelectMusicAudioContainer != null) {
            return mSelectMusicAudioContainer.getAudioPlayData();
        } else {
            return null;
        }
    }

    public MusicAudioContainer getSelectMusicAudioContainer() {
        return mSelectMusicAudioContainer;
    }

    /**
     * 返回当前的最后一个新建的视图
     */
    public AddMusicAudioContainer getLastAddMusicAudioContainer() {
        // Returns the last child only when it is a blank.
        if (mAudiosContainer != null && mAudiosContainer.getChildCount() != 0) {
            View containerView =
                    mAudiosContainer.getChildAt(mAudiosContainer.getChildCount() - 1);
            if (containerView instanceof AddMusicAudioContainer) {
                return (AddMusicAudioContainer) containerView;
            }
        }

        return null;
    }

    /**
     * 返回当前的最后一个音频片段的视图
     */
    public MusicAudioContainer getLastMusicAudioContainer() {
        // Reads the second-to-last child, where the alternating layout places the last clip when
        // the track ends with a blank.
        if (mAudiosContainer != null && mAudiosContainer.getChildCount() > 1) {
            View containerView =
                    mAudiosContainer.getChildAt(mAudiosContainer.getChildCount() - 2);
            if (containerView instanceof MusicAudioContainer) {
                return (MusicAudioContainer) containerView;
            }
        }

        return null;
    }

    /**
     * 根据X轴坐标，返回所在位置的片段控件
     */
    public BaseMusicAudioContainer getContainerOfPosition(float rawX) {
        // rawX is in the segment row's coordinates, like the child getLeft values. Both ends are
        // inclusive, so a shared edge matches the earlier child.
        if (mAudiosContainer == null || mAudiosContainer.getChildCount() == 0) {
            return null;
        }

        BaseMusicAudioContainer containerView;
        for (int i = 0; i < mAudiosContainer.getChildCount(); i++) {
            containerView = (BaseMusicAudioContainer) mAudiosContainer.getChildAt(i);
            // A missing child ends the search with null.
            if (containerView == null) {
                return null;
            }

            if (rawX >= containerView.getLeft() && rawX <= (containerView.getLeft() + containerView.getRealWidth())) {
                return containerView;
            }
        }

        return null;
    }

    /**
     * 根据AudioPlayData在数据集合中的位置，确定当前的片段是否需要右侧边距。
     * 有时长的最后一个片段不需要，最后一个片段时长为0时倒数第二个也不需要，其余的情况均需要
     *
     * @param audioPlayData 需要校验的数据
     */
    public boolean checkViewRightMargin(AudioPlayData audioPlayData) {
        // Depends on the entry already being in the list. An entry that is not found gives index
        // -1 and falls through to true.
        if (audioPlayData == null || mAudioPlayDataList == null || mAudioPlayDataList.size() == 0) {
            return false;
        }

        // For example, [blank, clip, empty blank]: the clip is second to last before an empty
        // blank, so it gets false. With [blank, clip, 3000ms blank], the last blank gets false and
        // the clip gets true.
        int currentIndex = mAudioPlayDataList.indexOf(audioPlayData);
        // 有时长的最后一个片段不需要
        if (currentIndex == (mAudioPlayDataList.size() - 1) && audioPlayData.end - audioPlayData.start > 0) {
            return false;
        }

        // 倒数第二个片段，需要看最后一个片段的时长
        if (mAudioPlayDataList.size() > 1 && currentIndex == (mAudioPlayDataList.size() - 2)) {
            AudioPlayData lastAudioplayData = mAudioPlayDataList.get(mAudioPlayDataList.size() - 1);
            if (lastAudioplayData != null && lastAudioplayData.end - lastAudioplayData.start == 0) {
                // 最后一个片段没有时长，倒数第二个就不需要边距
                return false;
            }
        }

        return true;
    }

    /**
     * 根据指针的位置，动态进行音频片段的选中状态的切换
     *
     * @param startX 指针的位置
     * @param endX   另一端的位置
     */
    public void upodateContainerState(float startX, float endX) {
        // Positions are clamped to the range from 0 to the row's right edge minus the end padding.
        // For example, a right edge of 1740 with 540 of padding gives 0..1200.
        if (mAudioPlayDataList == null || mAudioPlayDataList.size() == 0) {
            return;
        }

        if (mAudiosContainer == null || mAudiosContainer.getChildCount() == 0) {
            return;
        }

        // 可用范围的右边界
        float centerX = mAudiosContainer.getRight() - mStartEndViewWidth;
        // 将位置限制在有效范围内
        startX = Math.min(centerX, Math.max(startX, 0f));
        // The clamped endX is passed along to the "+" positioning when the pointer is over a lone
        // blank.
        endX = Math.min(centerX, Math.max(endX, 0f));
        // Stores the clamped pointer position; splitting and split availability read it later.
        mCurrentPositionX = startX;

        BaseMusicAudioContainer selectContainerView = null;
        BaseMusicAudioContainer containerView;
        // The last child containing the pointer wins. Clips the pointer has left are deselected,
        // while mInheritSelect stays set so the clip under the pointer can be selected again.
        for (int i = 0; i < mAudiosContainer.getChildCount(); i++) {
            containerView = (BaseMusicAudioContainer) mAudiosContainer.getChildAt(i);
            if (containerView == null) {
                continue;
            }

            if (startX >= containerView.getLeft() && startX <= (containerView.getLeft() + containerView.getRealWidth())) {
                selectContainerView = containerView;
            } else {
                // 指针不在这个音频片段上，如果它是选中的就取消选中
                if (containerView instanceof MusicAudioContainer) {
                    cancelSelectedStatus((MusicAudioContainer) containerView);
                }
            }
        }

        // 根据指针所在的片段确定提示文案
        int updatePromtFlag = 0;
        // Prompt codes: 0 for no segment or a blank, 1 for an unselected clip, and 2 for a
        // selected clip or one about to be selected automatically.
        if (selectContainerView != null) {
            if (selectContainerView instanceof AddMusicAudioContainer) {
                updateAddContainerState((AddMusicAudioContainer) selectContainerView, startX, endX);
            } else if (selectContainerView instanceof MusicAudioContainer) {
                updateMusicContainerState((MusicAudioContainer) selectContainerView, startX, endX);
                // 进行Promt文案的刷新
                if ((mSelectMusicAudioContainer == null && mInheritSelect)
                        || mSelectMusicAudioContainer != null) {
                    updatePromtFlag = 2;
                } else {
                    updatePromtFlag = 1;
                }
            }
        }

        // Split availability is refreshed on every pointer update because the pointer may have
        // crossed a clip's edge margin.
        updateSegmentationUsable();
        updatePromptText(updatePromtFlag);
    }

    /**
     * 根据当前的指针位置，以及位置下的音频片段对象，来判断当前的分割操作是否可用
     */
    private void updateSegmentationUsable() {
        // Without a listener there is nowhere to report the result, so the check is skipped.
        if (mOnAudioShaftListener == null) {
            return;
        }

        // Unavailable while muted, when the pointer is off a clip, or when it is within
        // minAudioViewWidth of either edge; the same edge rule is applied in onSegmentationClick.
        BaseMusicAudioContainer containerView = getContainerOfPosition(mCurrentPositionX);
        // 如果处于静音状态也是不可使用的状态
        if (isAudioMuted
                || containerView == null
                || !(containerView instanceof MusicAudioContainer)
                || (mCurrentPositionX < (containerView.getLeft() + minAudioViewWidth))
                || mCurrentPositionX > (containerView.getLeft() + containerView.getRealWidth() - minAudioViewWidth)) {
            mOnAudioShaftListener.onSegmentationUsableChange(false);
            return;
        }

        mOnAudioShaftListener.onSegmentationUsableChange(true);
    }

    /**
     * 刷新文案的操作
     *
     * @param flag 0：不在音频片段上，1：在未选中的音频片段上，2：在选中的音频片段上
     */
    private void updatePromptText(int flag) {
        // The listener receives the flag unchanged.
        if (mOnAudioShaftListener == null) {
            return;
        }

        mOnAudioShaftListener.updatePromptText(flag);
    }

    /**
     * 指针位于AddMusicContainer上时的处理
     *
     * @param containerView  指定的AddMusicContainer
     * @param lastX      指针的位置
     * @param rawDownX   另一端的位置
     */
    public void updateAddContainerState(AddMusicAudioContainer containerView, float lastX, float rawDownX) {
        // 只有一个片段时，更新新建音频按钮的位置
        if (mAudiosContainer.getChildCount() == 1) {
            // Only a track made of a lone blank moves its "+" to follow the pointer; otherwise the
            // "+" stays where it is.
            containerView.updateAddViewOffset(lastX - containerView.getLeft(), rawDownX);
        }
    }

    /**
     * 指针位于MusicAudioContainer上时的处理
     *
     * @param containerView 指定的MusicAudioContainer
     * @param lastX         指针的位置
     * @param rawDownX      另一端的位置
     */
    public void updateMusicContainerState(MusicAudioContainer containerView, float lastX, float rawDownX) {
        // 需要继承选中状态时，自动选中指针所在的片段
        if (mSelectMusicAudioContainer == null && mInheritSelect) {
            // Goes through audioItemClick so that the mute check still applies. A selection is
            // made only after an earlier click turned on inherit mode.
            audioItemClick(containerView);
        }
    }

    /**
     * 返回当前是否选中了音频片段
     */
    public boolean getSelectedStatus() {
        // True exactly when a clip is selected.
        return mSelectMusicAudioContainer != null;
    }

    /**
     * 根据当前的音轨片段个数，确定是否已经导入音频片段
     */
    public boolean hasSelectedMusic() {
        // More than one child means at least one music clip exists, since a track with no music is
        // a single blank.
        if (mAudiosContainer != null && mAudiosContainer.getChildCount() > 1) {
            return true;
        }

        return false;
    }

    /**
     * 返回当前的静音模式是否选中
     *
     * @return isAudioMuted
     */
    public boolean isAudioMuted() {
        // 判断当前是否是静音状态
        return isAudioMuted;
    }

    /**
     * 只有一个片段时返回该片段，用来显示提示
     */
    public View showPromptView() {
        // The prompt is anchored to the lone blank only while the track has no music.
        if (mAudiosContainer != null && mAudiosContainer.getChildCount() == 1) {
            return mAudiosContainer.getChildAt(0);
        } else {
            return null;
        }
    }
}
