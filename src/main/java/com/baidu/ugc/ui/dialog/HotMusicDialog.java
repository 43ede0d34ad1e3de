/*
 * Bottom-sheet dialog for picking background music from a server-provided panel, downloading it,
 * trimming its start point and balancing the original-audio and music volumes. onCreate binds the
 * views, wires the listeners, builds the two fixed rows (no music, music library) and posts the
 * panel request. The response fills data and musicPanelRecommendBtn, and getMusicDataList turns
 * them into mList, which the adapter shows. A tap on a row goes through setSelectedIndex into
 * setMusicInfo, which may start a HotMusicDownloadRequest whose callbacks hand the finished song
 * to OnHotMusicListener. restoreState replays the values given through setLastMusicData,
 * setLastMusicBgVolume and setLastOriginMusicVolume when the panel is closed or Back is pressed.
 */
package com.baidu.ugc.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.ugc.R;
import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.bean.MusicData;
import com.baidu.ugc.download.exception.DownloadException;
import com.baidu.ugc.feature.music.manager.MusicDownloadManager;
import com.baidu.ugc.feature.music.manager.MusicPostBackManager;
import com.baidu.ugc.interfaces.OnScreenResizeInterface;
import com.baidu.ugc.provided.MToast;
import com.baidu.ugc.provided.VlogHttpRequest;
import com.baidu.ugc.ui.adapter.HotMusicAdapter;
import com.baidu.ugc.ui.manager.UgcFileManager;
import com.baidu.ugc.ui.module.PreviewMusicPlayer;
import com.baidu.ugc.ui.widget.LoadingView;
import com.baidu.ugc.ui.widget.MoveTextSeekBar;
import com.baidu.ugc.ui.widget.clip.CustomCutMusicView;
import com.baidu.ugc.utils.FileUtils;
import com.baidu.ugc.utils.ListUtils;
import com.baidu.ugc.utils.NetUtils;
import com.baidu.ugc.utils.ResourceReader;
import com.baidu.ugc.utils.SafeHandler;
import com.baidu.ugc.utils.ScreenUtil;
import com.baidu.ugc.utils.UIUtils;

import common.network.NetworkCallback;
import common.network.NetworkHelper;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own key, click, resize and adapter-item listener, so every user action reaches
 * onKey, onClick, onResize, onItemClick or onSelectedPosition.
 */
public class HotMusicDialog extends Dialog implements DialogInterface.OnKeyListener,
        View.OnClickListener, OnScreenResizeInterface, HotMusicAdapter.OnItemClickListener {
    /**
     * Markers stored in MusicData.what that set the two synthetic rows apart from real songs;
     * setMusicInfo and setSelectedIndex branch on them.
     */
    public static final String LIB_MUSIC = "lib_music";
    public static final String NO_MUSIC = "no_music";
    private LoadingView mLoadingView;
    private Activity mContext;
    /**
     * Rows currently given to the adapter. notifyDataSetChanged rebuilds it from getMusicDataList,
     * and adapter positions in setSelectedIndex and scrollByPosition index into it.
     */
    private List<MusicData> mList;
    /**
     * Scratch list reused by getMusicDataList. It is cleared on each call and its contents are
     * copied into mList, so no caller should keep a reference to it.
     */
    private List<MusicData> mTempList;
    /**
     * Ordered button types from the panel response; each string decides which entries
     * getMusicDataList appends, and in what order.
     */
    private JSONArray musicPanelRecommendBtn;
    /**
     * The panel's data object; getMusicDataList reads its musiclist array on every rebuild.
     */
    private JSONObject data;
    private RecyclerView mListView;
    private LinearLayoutManager mLinearLayoutManager;
    private HotMusicAdapter mAdapter;
    private RelativeLayout mContainer;
    private TextView mMusicTV;
    private TextView mVolumeTV;
    private OnHotMusicListener mListener;
    private ImageView mCancelIV;
    private TextView mRefreshTV;
    private ImageView mCutIV;
    /**
     * Song the panel treats as selected. setLastMusicData, setMusicInfo, updateSelectedMusicData
     * and download completion set it; the no-music row and a cancelled unfinished download clear
     * it.
     */
    private MusicData mCurrentMusicData;
    /**
     * Start offset captured when the cut view opens and refreshed from the player when the cut is
     * saved; restoreCutState sends it back to undo slider moves.
     */
    private int mCurrentMusicDataStartPosition;
    private MusicData noMusicData;
    private MusicData libMusicData;
    /**
     * Snapshot of the selection, its offset and both volumes from when the panel was opened;
     * restoreState puts them back on close or Back.
     */
    private MusicData mLastMusicData;
    private int mLastMusicDataStartPosition;
    private float mLastOriginMusicVolume;
    private float mLastMusicBgVolume;
    /**
     * Hot songs parsed from musiclist. It is filled only while empty, so later rebuilds reuse the
     * same MusicData objects along with any path or progress written into them.
     */
    private List<MusicData> mHotMusicDataList;
    private TextView mMusicNameTV;
    private ImageView mCloseIV;
    private ImageView mChooseIV;
    private ImageView mMusicClipIV;
    private LinearLayout mMusicVolumeLL; // 音乐音量ll
    private LinearLayout mCutMusicViewLL; // 剪切音乐容器ll
    private CustomCutMusicView mCustomCutMusicView; // 自定义剪切音乐view
    private LinearLayout mMusicInfoLL;
    private TextView mSelectStateTV; // 选择状态tv
    private LinearLayout mVolumeLL; // 音量ll
    private MoveTextSeekBar mVideoBgVolume; // 视频背景声音
    private MoveTextSeekBar mMusicBgVolume; // 音乐背景声音
    private TextView mVideoBgVolumeTextView;
    private TextView mMusicBgVolumeTextView;
    private RelativeLayout mNotNetworkRL;
    /**
     * Tab visibility flags read by initState. The setters therefore take effect only when
     * initState runs: in onCreate, and after a panel response while the loading view is visible.
     */
    private boolean mIsHideVolumeTab;
    private boolean mIsHideMusicTab;
    /**
     * Panel states passed to selectMusicOrVolumeVisible.
     */
    public static final int MUSIC_STATE = 0; // 音乐状态
    public static final int VOLUME_STATE = 1; // 声音状态
    public static final int CUT_MUSIC_STATE = 2; // 裁剪音乐状态
    /**
     * Adapter position last scrolled to by onSelectedPosition; scrollByPosition compares the new
     * target with it to choose direction and distance.
     */
    private int mPosition = 0;
    /**
     * Set by the list's touch listener after a horizontal drag of more than 50 px. The next
     * scrollByPosition then centres the target directly instead of stepping, and clears the flag.
     */
    private boolean isScrollBy = false;
    /**
     * Pushes the player position to the cut view every 100 ms while that view is shown.
     */
    private Timer mPlayTimer;
    /**
     * Time of the last restoreState; a scroll that starts within 120 ms of it jumps instead of
     * animating.
     */
    private long mRestoreClick;
    /**
     * Most recent download. Setting its mDisable stops its callbacks from updating progress,
     * selecting the song or showing the failure toast, which is how a newer choice or a restore
     * silences an older download.
     */
    private HotMusicDownloadRequest mLastRequest;
    /**
     * Created lazily on the first download and then reused; its close button cancels the current
     * download if it has not reached 100.
     */
    private DownloadFileProgressDialog mProgressDialog;

    /**
     * Only the lists are allocated here; views exist only after onCreate. Public setters that
     * touch views, such as setMusicBgVolume or setMusicBgEnable, need the dialog to have been
     * created first.
     */
    public HotMusicDialog(Activity context) {
        super(context, R.style.ugc_capture_dialog);
        this.mContext = context;
        mList = new ArrayList<>();
        mTempList = new ArrayList<>();
        mLibMusicList = new ArrayList<>();
        musicDataList = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initView binds the views before initListener attaches to them, and
        // initData creates the fixed rows before the request's response rebuilds the list from
        // them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_hot_music);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setWindowAnimations(R.style.ugc_capture_dialog_animation);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Anchored to the bottom, with width and height both set to the window width, so the panel
        // is a square as wide as the window.
        lp.gravity = Gravity.BOTTOM;
        lp.width = UIUtils.getWindowWidth(mContext);
        lp.height = UIUtils.getWindowWidth(mContext);
        window.setAttributes(lp);
        initView();
        initListener();
        initData();
        request();
    }

    private void initData() {
        // Each synthetic row stores its drawable resource id, as a string, in icon and its label
        // in title. These two instances are reused in every rebuild of the list.
        noMusicData = new MusicData();
        noMusicData.what = NO_MUSIC;
        noMusicData.icon = R.drawable.icon_record_nothing + "";
        noMusicData.title = mContext.getString(R.string.ugc_capture_no_music);

        libMusicData = new MusicData();
        libMusicData.what = LIB_MUSIC;
        libMusicData.icon = R.drawable.icon_record_store + "";
        libMusicData.title = mContext.getString(R.string.ugc_capture_lib_music);
        mHotMusicDataList = new ArrayList<>();
    }

    private void initView() {
        mContainer = findViewById(R.id.container_rl);
        mMusicInfoLL = findViewById(R.id.music_info_ll);
        mMusicVolumeLL = findViewById(R.id.music_volume_ll);
        mNotNetworkRL = findViewById(R.id.not_network_rl);
        mVolumeLL = findViewById(R.id.volume_ll);
        mListView = findViewById(R.id.ugc_capture_hot_music);
        mCutMusicViewLL = findViewById(R.id.cut_music_view_ll);
        mCustomCutMusicView = findViewById(R.id.cut_music_view);
        mVideoBgVolume = findViewById(R.id.ugc_video_bg_volume);
        mMusicBgVolume = findViewById(R.id.ugc_music_bg_volume);
        mVideoBgVolume.setIsNeedText(false);
        mMusicBgVolume.setIsNeedText(false);
        mVideoBgVolumeTextView = findViewById(R.id.ugc_video_bg_volume_text);
        mMusicBgVolumeTextView = findViewById(R.id.ugc_music_bg_volume_text);

        mLoadingView = findViewById(R.id.loading_view);

        mMusicTV = findViewById(R.id.music_tv);
        mVolumeTV = findViewById(R.id.volume_tv);
        mSelectStateTV = findViewById(R.id.music_select_state);

        mMusicNameTV = findViewById(R.id.music_name);
        mRefreshTV = findViewById(R.id.click_refresh_tv);
        mMusicClipIV = findViewById(R.id.music_clip);
        mCloseIV = findViewById(R.id.close_iv);
        mChooseIV = findViewById(R.id.choose_iv);
        mCancelIV = findViewById(R.id.cancel_iv);
        mCutIV = findViewById(R.id.cut_iv);

        // Horizontal strip of music rows; scrollByPosition moves it in whole item widths.
        mLinearLayoutManager = new LinearLayoutManager(mContext);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mListView.setLayoutManager(mLinearLayoutManager);
        mAdapter = new HotMusicAdapter(mContext);
        mListView.setAdapter(mAdapter);

        // Runs here so the tabs and info bar have a defined look before any panel data arrives.
        initState();
    }

    private void initState() {
        // Shows the music tab unless it is hidden and styles the tab titles to match. With the
        // music tab hidden, the volume state is shown and both titles get the neutral style. The
        // info bar starts at the not-selected text.
        setMusicAndVolumeTabStatus();
        selectMusicOrVolumeVisible(mIsHideMusicTab ? VOLUME_STATE : MUSIC_STATE);
        selectMusicOrVolumeState(!mIsHideMusicTab);
        setMusicInfo(null, false, false);
    }

    public void setMusicBgVolume(float volume) {
       // The volume fraction is scaled by 100 and truncated into seek bar progress: 0.35 becomes
       // 35 and 0.355 also becomes 35.
       mMusicBgVolume.setProgress((int)(volume * 100));
    }

    public void setOriginAudioVolume(float volume) {
        mVideoBgVolume.setProgress((int)(volume * 100));
    }

    public void setMusicBgEnable(boolean enable) {
        // Disabling also zeroes the progress, swaps in the disabled thumb and dims the label.
        // Enabling only restores the thumb and label colour; the old progress is not brought back.
        mMusicBgVolume.setEnabled(enable);
        if (enable) {
            mMusicBgVolume.setThumb(ResourceReader.getDrawable(R.drawable.ugc_capture_progress_thumb));
            mMusicBgVolumeTextView.setTextColor(ResourceReader.getColor(R.color.white_alpha90));
        } else {
            mMusicBgVolume.setProgress(0);
            mMusicBgVolume.setThumb(ResourceReader.getDrawable(R.drawable.ugc_capture_progress_thumb_unable));
            mMusicBgVolumeTextView.setTextColor(ResourceReader.getColor(R.color.white_alpha30));
        }
    }

    public void setOriginAudioEnable(boolean enable) {
        // Same pattern as setMusicBgEnable, applied to the original-audio bar and its label.
        mVideoBgVolume.setEnabled(enable);
        if (enable) {
            mVideoBgVolume.setThumb(ResourceReader.getDrawable(R.drawable.ugc_capture_progress_thumb));
            mVideoBgVolumeTextView.setTextColor(ResourceReader.getColor(R.color.white_alpha90));
        } else {
            mVideoBgVolume.setProgress(0);
            mVideoBgVolume.setThumb(ResourceReader.getDrawable(R.drawable.ugc_capture_progress_thumb_unable));
            mVideoBgVolumeTextView.setTextColor(ResourceReader.getColor(R.color.white_alpha30));
        }
    }

    private void initListener() {
        // Every view click goes to onClick and the Back key to onKey; taps on rows arrive through
        // onItemClick.
        mAdapter.setOnItemClickListener(this);

        mContainer.setOnClickListener(this);
        mMusicTV.setOnClickListener(this);
        mVolumeTV.setOnClickListener(this);
        mCloseIV.setOnClickListener(this);
        mChooseIV.setOnClickListener(this);
        mMusicClipIV.setOnClickListener(this);
        mVolumeTV.setOnClickListener(this);
        mCancelIV.setOnClickListener(this);
        mCutIV.setOnClickListener(this);
        mRefreshTV.setOnClickListener(this);
        setOnKeyListener(this);
        // Slider moves in the cut view go straight to the listener so the preview can follow. The
        // stored start offset changes only when saveCutState runs.
        mCustomCutMusicView.setOnMusicSliderSlideListener(new CustomCutMusicView.OnMusicSliderSlideListener() {
            @Override
            public void onSlide(int position) {
                if (mListener != null) {
                    mListener.onSlide(position);
                }
            }
        });

        // Original-audio bar: progress is divided by 100 and sent as a volume on every change, so
        // 60 becomes 0.6. A report is sent once, when dragging stops.
        mVideoBgVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mListener != null) {
                    mListener.onVolume(progress * 1.0f / 100);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // has_music is 1 when the preview player holds a song; a highlighted row alone
                // does not count.
                List<AbstractMap.SimpleEntry<String, String>> mSimplePairs = new ArrayList<>();
                if (isSelectedMusic()) {
                    mSimplePairs.add(new AbstractMap.SimpleEntry<>("has_music", "1"));
                } else {
                    mSimplePairs.add(new AbstractMap.SimpleEntry<>("has_music", "0"));
                }

                if (mListener != null) {
                    mListener.doReport("click", "music_sound_ori", mSimplePairs);
                }
            }
        });
        // Music bar: same conversion as the original-audio bar, sent through onBgVolume and
        // reported under its own page id.
        mMusicBgVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mListener != null) {
                    mListener.onBgVolume(progress * 1.0f / 100);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                List<AbstractMap.SimpleEntry<String, String>> mSimplePairs = new ArrayList<>();
                if (isSelectedMusic()) {
                    mSimplePairs.add(new AbstractMap.SimpleEntry<>("has_music", "1"));
                } else {
                    mSimplePairs.add(new AbstractMap.SimpleEntry<>("has_music", "0"));
                }

                if (mListener != null) {
                    mListener.doReport("click", "music_sound_bgm", mSimplePairs);
                }
            }
        });

        // Measures the horizontal distance between down and up. A distance over 50 px marks the
        // gesture as a drag so the next selection scroll recentres. Returning false leaves the
        // RecyclerView's own scrolling untouched.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            float downX;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        break;
                    // Cancel is measured the same way as up.
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        float upX = event.getX();
                        float x = Math.abs(downX - upX);
                        if (x > 50) {
                            isScrollBy = true;
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    private void setCutViewMusicInfo(MusicData musicData) {
        // When the song data has no duration (zero or less), the preview player's duration is used
        // instead.
        long musicDuration = musicData.getMusicDuration();
        if (musicDuration <= 0 && getPreviewMusicPlayer() != null) {
            musicDuration = getPreviewMusicPlayer().getPlayer().getDuration();
        }
        // The song's current offset is captured before the cut view loads, so cancelling can
        // return to it.
        mCurrentMusicDataStartPosition = musicData.startPosition;
        mCustomCutMusicView.setMusicInfo(musicData.localPath, UgcFileManager.getMusicWaveTempPath(),
                musicDuration, musicData.startPosition);
    }

    private void setMusicAndVolumeTabStatus() {
        mMusicTV.setVisibility(mIsHideMusicTab ? View.GONE : View.VISIBLE);
        mVolumeTV.setVisibility(mIsHideVolumeTab ? View.GONE : View.VISIBLE);

        // The 40 dp gap before the volume tab is applied only when both tabs show; otherwise the
        // layout's own margin stays.
        if (!mIsHideVolumeTab && !mIsHideMusicTab) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mVolumeTV.getLayoutParams();
            layoutParams.leftMargin = UIUtils.dip2px(getContext(), 40);
        }
    }

    private void selectMusicOrVolumeState(boolean isSelectedState) {
        // With one tab hidden, both titles are drawn alike at 17 sp, normal weight, and their
        // colours are left as they were.
        if (mIsHideMusicTab || mIsHideVolumeTab) {
            mMusicTV.setTextSize(17);
            mVolumeTV.setTextSize(17);
            mMusicTV.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            mVolumeTV.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

            return;
        }

        // With both tabs shown, the selected title is brand-coloured, 17 sp and bold, and the
        // other is 15 sp and normal.
        if (isSelectedState) {
            mMusicTV.setTextColor(getContext().getResources().getColor(R.color.color_brand));
            mMusicTV.setTextSize(17);
            mMusicTV.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            mVolumeTV.setTextColor(getContext().getResources().getColor(R.color.color_info_normal));
            mVolumeTV.setTextSize(15);
            mVolumeTV.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        } else {
            mMusicTV.setTextColor(getContext().getResources().getColor(R.color.color_info_normal));
            mMusicTV.setTextSize(15);
            mMusicTV.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            mVolumeTV.setTextColor(getContext().getResources().getColor(R.color.color_brand));
            mVolumeTV.setTextSize(17);
            mVolumeTV.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
    }

    private void selectMusicOrVolumeVisible(int showState) {
        boolean isNetWorkConnect = NetUtils.isNetworkConnected(mContext);

        // When offline and the adapter has no rows, only the no-network view shows and the
        // requested state is ignored. Once rows exist, the chosen state still shows while offline.
        if (!isNetWorkConnect && mAdapter != null && ListUtils.isEmpty(mAdapter.getList())) {
            mNotNetworkRL.setVisibility(View.VISIBLE);
            // 重新设置状态
            mMusicInfoLL.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
            mCutMusicViewLL.setVisibility(View.GONE);
            mVolumeLL.setVisibility(View.GONE);
            return;
        }

        mNotNetworkRL.setVisibility(View.GONE);

        // The music and volume states stop the playback timer. The cut state hides the combined
        // mMusicVolumeLL block rather than the single blocks, and starts the timer;
        // hideCutMusicView shows the block again.
        if (showState == MUSIC_STATE) {
            mMusicInfoLL.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.VISIBLE);
            mCutMusicViewLL.setVisibility(View.GONE);
            mVolumeLL.setVisibility(View.GONE);
            cancelTimer();
        } else if (showState == VOLUME_STATE) {
            mMusicInfoLL.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
            mCutMusicViewLL.setVisibility(View.GONE);
            mVolumeLL.setVisibility(View.VISIBLE);
            cancelTimer();
        } else if (showState == CUT_MUSIC_STATE) {
            mMusicVolumeLL.setVisibility(View.GONE);
            mCutMusicViewLL.setVisibility(View.VISIBLE);
            resumePlayTime();
        }
    }

    public void setVolumeTabHide(boolean isHide) {
        mIsHideVolumeTab = isHide;
    }

    public void setMusicTabHide(boolean isHide) {
        mIsHideMusicTab = isHide;
    }

    public void setMusicInfo(MusicData musicData, boolean isDownload, boolean isFromClick) {
        // Any earlier download is silenced and the progress ring reset first, so only the newest
        // choice can complete a selection.
        if (mLastRequest != null) {
            mLastRequest.mDisable = true;
        }
        if (mProgressDialog != null) {
            mProgressDialog.setRoundProgress(0);
        }
        // A null entry clears the info bar but, unlike the no-music row, does not tell the
        // listener.
        if (musicData == null) {
            mMusicNameTV.setVisibility(View.GONE);
            mMusicClipIV.setVisibility(View.GONE);
            mSelectStateTV.setText(getContext().getResources().getString(R.string.ugc_capture_not_selected_music));
            mMusicNameTV.setText("");
            return;
        }
        // The no-music row clears the bar. The report is built before selectedMusic(null), so
        // has_music describes the state being left.
        if (NO_MUSIC.equals(musicData.what)) {
            mMusicNameTV.setVisibility(View.GONE);
            mMusicClipIV.setVisibility(View.GONE);
            mSelectStateTV.setText(getContext().getResources().getString(R.string.ugc_capture_not_selected_music));
            mMusicNameTV.setText("");
            if (isFromClick) {
                List<AbstractMap.SimpleEntry<String, String>> mSimplePairs = new ArrayList<>();
                if (isSelectedMusic()) {
                    mSimplePairs.add(new AbstractMap.SimpleEntry<>("has_music", "1"));
                } else {
                    mSimplePairs.add(new AbstractMap.SimpleEntry<>("has_music", "0"));
                }
                if (mListener != null) {
                    mListener.doReport("click", "music_rec_delete", mSimplePairs);
                }
            }
            // 无音乐
            selectedMusic(null);
            return;
        } else if (LIB_MUSIC.equals(musicData.what)) {
            // 音乐库
            if (isFromClick) {
                // On a click, the library row only opens the library page and reports; the current
                // song and the info bar stay unchanged.
                if (mListener != null) {
                    mListener.startMusicMenuPage();
                }
                List<AbstractMap.SimpleEntry<String, String>> mSimplePairs = new ArrayList<>();
                if (isSelectedMusic()) {
                    mSimplePairs.add(new AbstractMap.SimpleEntry<>("has_music", "1"));
                } else {
                    mSimplePairs.add(new AbstractMap.SimpleEntry<>("has_music", "0"));
                }
                if (mListener != null) {
                    mListener.doReport("click", "music_rec_library", mSimplePairs);
                }
            }
            else {
                // Not from a click: the adapter marks the row that matches this entry as loading
                // and then loaded. The bar shows the title of mCurrentMusicData, not of this
                // entry.
                int position = getMusicPosition(musicData);
                mAdapter.loadingPosition(position);
                mAdapter.loadingSuccessPosition(position);
                mMusicNameTV.setVisibility(View.VISIBLE);
                mMusicClipIV.setVisibility(View.VISIBLE);
                mSelectStateTV.setText(getContext().getResources().getString(R.string.ugc_capture_selected_music));
                mMusicNameTV.setText(getMusicTitle(mCurrentMusicData));
            }
            return;
        } else {
            // A fresh click resets the start offset to the beginning of the song; restores and
            // updates keep the stored offset.
            if (isFromClick) {
                musicData.startPosition = 0;
            }
            if (isFromClick) {
                List<AbstractMap.SimpleEntry<String, String>> mSimplePairs = new ArrayList<>();
                if (isSelectedMusic()) {
                    mSimplePairs.add(new AbstractMap.SimpleEntry<>("has_music", "1"));
                } else {
                    mSimplePairs.add(new AbstractMap.SimpleEntry<>("has_music", "0"));
                }
                mSimplePairs.add(new AbstractMap.SimpleEntry<>("name", getMusicTitle(musicData)));
                if (mListener != null) {
                   mListener.doReport("click", "music_rec_song", mSimplePairs);
                }
            }
            // With a download requested and no network, the row is marked failed, a toast shows,
            // and the current song stays unchanged.
            if (isDownload && !NetUtils.isNetworkConnected(mContext)) {
                mAdapter.loadingErrorPosition();
                MToast.showToastMessage(R.string.ugc_capture_network_error);
                return;
            }

            // The song becomes current before its download completes. The choose button can then
            // reopen the progress dialog for it.
            mCurrentMusicData = musicData;
            mMusicNameTV.setVisibility(View.VISIBLE);
            mMusicClipIV.setVisibility(View.VISIBLE);
            mSelectStateTV.setText(getContext().getResources().getString(R.string.ugc_capture_selected_music));
            mMusicNameTV.setText(getMusicTitle(mCurrentMusicData));

            if (isDownload) {
                if (mProgressDialog == null) {
                    // Built only once. The close callback acts on whatever mCurrentMusicData is
                    // when it is pressed, and cancels only when that song's mProgress is below
                    // 100.
                    mProgressDialog = new DownloadFileProgressDialog(mContext,
                            new DownloadFileProgressDialog.ProgressDialogListener() {
                        @Override
                        public void onCloseClick() {
                            if (mLastRequest != null) {
                                mLastRequest.mDisable = true;
                            }
                            if (mCurrentMusicData != null && mCurrentMusicData.mProgress < 100) {
                                MusicDownloadManager.cancelDownloadMusic(mCurrentMusicData);
                                mCurrentMusicData = null;
                            }
                        }
                    });
                    mProgressDialog.setTitleText(R.string.music_downloading);
                }

                // A song with an sk value is stored at a path derived from it. An existing file
                // counts as ready only when mProgress is 100, so a partial file is downloaded
                // again.
                if (!TextUtils.isEmpty(mCurrentMusicData.sk)) {
                    String detailDraftFilePath = UgcFileManager
                            .getDetailDraftFilePath(mCurrentMusicData.sk);
                    mCurrentMusicData.localPath = detailDraftFilePath;
                    File file = new File(detailDraftFilePath);
                    if (!file.exists() || mCurrentMusicData.mProgress != 100) {
                        mLastRequest = new HotMusicDownloadRequest(mCurrentMusicData);
                        mLastRequest.request();
                    } else {
                        // Ready file: with a listener set, the row is marked loaded and the song
                        // handed over at once, with no download. The postback runs whenever the
                        // song has an id.
                        if (mListener != null) {
                            mAdapter.loadingSuccessPosition(getMusicPosition(mCurrentMusicData));
                            mListener.selectedMusic(mCurrentMusicData);
                        }
                        if (!TextUtils.isEmpty(mCurrentMusicData.id)) {
                            MusicPostBackManager.doMusicPostBack(mCurrentMusicData.id);
                        }
                    }
                } else {
                    // A song without sk always starts a new download request.
                    mLastRequest = new HotMusicDownloadRequest(mCurrentMusicData);
                    mLastRequest.request();
                }
            } else {
                // Without isDownload, the row is only marked loaded; nothing is handed to the
                // listener.
                mAdapter.loadingSuccessPosition(getMusicPosition(mCurrentMusicData));
            }
        }
    }

    /**
     * Prefers title, then musicName. Returns an empty string when both are empty or data is null,
     * so setText never gets null.
     */
    private String getMusicTitle(MusicData data) {
        if (data != null && !TextUtils.isEmpty(data.title)) {
            return data.title;
        }

        if (data != null && !TextUtils.isEmpty(data.musicName)) {
            return data.musicName;
        }

        return "";
    }

    private void request() {
        // Posts a single musicpanel parameter to the SDK's API base. The loading and retry views
        // are switched only while the loading view is visible. Otherwise the response just
        // refreshes data and the rows.
        VlogHttpRequest.submitPost(UgcSdk.getInstance().getUgcSdkCallback().getApiBase(),
                NetworkHelper.singleParamMap("musicpanel"), new NetworkCallback() {
                    @Override
                    public void onload(JSONObject json) {
                        try {
                            JSONObject musicPanelJSON = json.optJSONObject("musicpanel");
                            // If "musicpanel" or "data" is absent, the calls that follow throw and
                            // the catch shows the retry view in place of a visible loading view.
                            data = musicPanelJSON.optJSONObject("data");
                            musicPanelRecommendBtn = data.optJSONArray("music_panel_recommend_btn");

                            if (mLoadingView.getVisibility() == View.VISIBLE) {
                                mLoadingView.setVisibility(View.GONE);
                                mNotNetworkRL.setVisibility(View.GONE);
                                initState();
                            }

                            // Rebuilding around mLastMusicData also makes it current and selects
                            // its row without starting a download.
                            updateSelectedMusicData(mLastMusicData);

                        } catch (Exception e) {
                            e.printStackTrace();
                            if (mLoadingView.getVisibility() == View.VISIBLE) {
                                mLoadingView.setVisibility(View.GONE);
                                mNotNetworkRL.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onFailed(String error) {
                        // A failure shows the retry view only when the loading view was showing;
                        // otherwise the current rows stay.
                        if (mLoadingView.getVisibility() == View.VISIBLE) {
                            mLoadingView.setVisibility(View.GONE);
                            mNotNetworkRL.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * mLibMusicList keeps songs that were current but absent from the panel, so they stay in the
     * strip across rebuilds. musicDataList is scratch space for each music_list entry.
     */
    private final List<MusicData> mLibMusicList;
    private final List<MusicData> musicDataList;

    private List<MusicData> getMusicDataList() {
        // Builds the row order from the recommend buttons: for example, no_music_btn,
        // music_list_btn, music_list gives no-music, library, then the songs. Unknown types add
        // nothing.
        mTempList.clear();
        if (musicPanelRecommendBtn != null && musicPanelRecommendBtn.length() > 0) {
            for (int i = 0; i < musicPanelRecommendBtn.length(); i++) {
                String type = musicPanelRecommendBtn.optString(i);
                if ("no_music_btn".equals(type)) {
                    mTempList.add(noMusicData);
                } else if ("music_list_btn".equals(type)) {
                    mTempList.add(libMusicData);
                } else if ("music_list".equals(type)) {
                    // Without panel data, music_list adds nothing.
                    if (data == null) {
                        continue;
                    }
                    JSONArray musiclist = data.optJSONArray("musiclist");
                    // With no musiclist in the response, only remembered songs and the current
                    // song are offered, and nothing at all when no song is current.
                    if (musiclist == null) {
                        if (mCurrentMusicData != null) {
                            musicDataList.clear();
                            if (mLibMusicList != null) {
                                musicDataList.addAll(mLibMusicList);
                            }
                            int musicDataPosition = getMusicPosition(mCurrentMusicData, musicDataList);
                            if (musicDataPosition == -1) {
                                if (mLibMusicList != null) {
                                    mLibMusicList.add(mCurrentMusicData);
                                }
                                mTempList.add(mCurrentMusicData);
                                mTempList.addAll(musicDataList);
                            } else{
                                mTempList.addAll(musicDataList);
                            }
                        } else {
                            musicDataList.clear();
                            mTempList.addAll(musicDataList);
                        }
                        continue;
                    }
                    if (mCurrentMusicData != null) {
                        musicDataList.clear();
                        if (mLibMusicList != null) {
                            musicDataList.addAll(mLibMusicList);
                        }
                        // Parsed only while the hot list is empty, so rebuilds keep the same
                        // objects and the download state written into them.
                        if (mHotMusicDataList != null && mHotMusicDataList.size() == 0) {
                            for (int k = 0; k < musiclist.length(); k++) {
                                JSONObject jsonObject = musiclist.optJSONObject(k);
                                mHotMusicDataList.add(MusicData.parseNetBean(jsonObject));
                            }
                        }
                        if (mHotMusicDataList != null) {
                            musicDataList.addAll(mHotMusicDataList);
                        }
                        int musicDataPosition = getMusicPosition(mCurrentMusicData, musicDataList);
                        if (musicDataPosition == -1) {
                            if (mLibMusicList != null) {
                                mLibMusicList.add(mCurrentMusicData);
                            }
                            mTempList.add(mCurrentMusicData);
                            mTempList.addAll(musicDataList);
                        } else{
                            mTempList.addAll(musicDataList);
                        }
                    } else {
                        // With no current song, only the hot songs are listed; remembered library
                        // songs are left out.
                        musicDataList.clear();
                        if (mHotMusicDataList != null && mHotMusicDataList.size() == 0) {
                            for (int k = 0; k < musiclist.length(); k++) {
                                JSONObject jsonObject = musiclist.optJSONObject(k);
                                mHotMusicDataList.add(MusicData.parseNetBean(jsonObject));
                            }
                        }
                        if (mHotMusicDataList != null) {
                            musicDataList.addAll(mHotMusicDataList);
                        }
                        mTempList.addAll(musicDataList);
                    }
                }
            }
        }
        return mTempList;
    }

    private int getMusicPosition(MusicData musicData, List<MusicData> mList) {
        // Matches on the target's first non-empty key (id, else musicName, else title) and
        // compares only that key. Returns -1 when nothing matches, when either argument is null or
        // when all three keys are empty. For example, a song with an empty id and a musicName of X
        // matches the first row whose musicName is X.
        int position = -1;
        if (musicData != null && mList != null && !TextUtils.isEmpty(musicData.id)) {
            for (int i = 0; i < mList.size(); i++) {
                MusicData data = mList.get(i);
                if (musicData.id.equals(data.id)) {
                    position = i;
                    break;
                }
            }
            return position;
        }
        if (musicData != null && mList != null && !TextUtils.isEmpty(musicData.musicName)) {
            for (int i = 0; i < mList.size(); i++) {
                MusicData data = mList.get(i);
                if (musicData.musicName.equals(data.musicName)) {
                    position = i;
                    break;
                }
            }
            return position;
        }
        if (musicData != null && mList != null && !TextUtils.isEmpty(musicData.title)) {
            for (int i = 0; i < mList.size(); i++) {
                MusicData data = mList.get(i);
                if (musicData.title.equals(data.title)) {
                    position = i;
                    break;
                }
            }
            return position;
        }
        return position;
    }

    @Override
    public void show() {
        // Calls the adapter's own refresh, not this class's notifyDataSetChanged, so mList is not
        // rebuilt here.
        super.show();
        mAdapter.notifyDataSetChanged();

        List<AbstractMap.SimpleEntry<String, String>> mSimplePairs = new ArrayList<>();
        // The reported tab is inferred from whether the volume block is visible.
        if (mVolumeLL.getVisibility() == View.VISIBLE) {
            mSimplePairs.add(new AbstractMap.SimpleEntry<>("type", "sound"));
        } else {
            mSimplePairs.add(new AbstractMap.SimpleEntry<>("type", "music"));
        }
        if (isSelectedMusic()) {
            mSimplePairs.add(new AbstractMap.SimpleEntry<>("has_music", "1"));
        } else {
            mSimplePairs.add(new AbstractMap.SimpleEntry<>("has_music", "0"));
        }
        if (mListener != null) {
            mListener.doReport("display", "music_rec_panel", mSimplePairs);
        }
    }

    public int getPosition() {
        return mPosition;
    }

    private void setSelectedIndex(int position, boolean isDownload, boolean isFromClick) {
        // Returns quietly if called before onCreate has created the views.
        if (mListView == null || mAdapter == null || mLinearLayoutManager == null) {
            return;
        }
        // An out-of-range position, such as -1 or any index into an empty list, is handled as no
        // selection.
        if (mList == null || mList.size() <= 0 || mList.size() <= position || position < 0) {
            setMusicInfo(null, false, isFromClick);
            return;
        }
        MusicData musicData = mList.get(position);
        // The no-music row clears the current song and highlights the row found for null, which is
        // index 0. Song rows show as loading before setMusicInfo decides whether to download. The
        // library row leaves the adapter as it is.
        if (musicData != null && !LIB_MUSIC.equals(musicData.what)) {
            if (NO_MUSIC.equals(musicData.what)) {
                mCurrentMusicData = null;
                mAdapter.selectedPosition(getMusicPosition(null));
            } else {
                mAdapter.loadingPosition(position);
            }
        }
        setMusicInfo(musicData, isDownload, isFromClick);
    }

    private void scrollByPosition(int position) {
        // Within 120 ms of a restore, the scroll jumps instead of animating.
        boolean isSmooth = System.currentTimeMillis() - mRestoreClick > 120;
        // Distances are whole multiples of the first visible child's width, so rows are taken to
        // be of equal width; with no child laid out, nothing scrolls.
        View itemView = mLinearLayoutManager.getChildAt(0);
        int findLastVisiblePosition = mLinearLayoutManager.findLastVisibleItemPosition();
        int findFirstVisiblePosition = mLinearLayoutManager.findFirstVisibleItemPosition();

        if (itemView != null) {
            int offset = Math.abs(position - mPosition);
            // renderPosition is about half a screen counted in rows. A 1080 px screen with 216 px
            // rows gives round(1080 / 216 / 2) = round(2.5) = 3.
            int renderPosition = Math.round((float) ScreenUtil.getScreenWidth() / itemView.getWidth() / 2);
            // After a drag, the target is placed with its left edge at half the screen width minus
            // half an item, which centres it.
            if (isScrollBy) {
                mLinearLayoutManager.scrollToPositionWithOffset(position, ScreenUtil.getScreenWidth() / 2 - itemView.getWidth() / 2);
                isScrollBy = false;
            } else {
                // Moving left. Coming back from the tail (mPosition past size minus
                // renderPosition) scrolls only by the rows between the target and that boundary.
                // Otherwise a target outside the tail scrolls by the full distance, and a target
                // inside it does not scroll.
                if (mPosition > position) {
                    if (mList.size() - renderPosition > findFirstVisiblePosition && mPosition > mList.size() - renderPosition) {
                        int cut = mList.size() - renderPosition - position;
                        if (isSmooth) {
                            mListView.smoothScrollBy(-itemView.getWidth() * cut, 0);
                        } else {
                            mListView.scrollBy(-itemView.getWidth() * cut, 0);
                        }
                    } else if (position <= mList.size() - renderPosition - 1) {
                        if (isSmooth) {
                            mListView.smoothScrollBy(-itemView.getWidth() * offset, 0);
                        } else {
                            mListView.scrollBy(-itemView.getWidth() * offset, 0);
                        }
                    }
                } else if (mPosition < position) {
                    if (mPosition < renderPosition && position <= findLastVisiblePosition) {
                        int cut = position - renderPosition + 1;
                        if (isSmooth) {
                            mListView.smoothScrollBy(itemView.getWidth() * cut, 0);
                        } else {
                            mListView.scrollBy(itemView.getWidth() * cut, 0);
                        }
                    } else if (position > renderPosition) {
                        if (isSmooth) {
                            mListView.smoothScrollBy(itemView.getWidth() * offset, 0);
                        } else {
                            mListView.scrollBy(itemView.getWidth() * offset, 0);
                        }
                    }
                } else {
                    if (mPosition != position && position > renderPosition) {
                        int cut = position - renderPosition - 1;
                        if (isSmooth) {
                            mListView.smoothScrollBy(itemView.getWidth() * cut, 0);
                        } else {
                            mListView.scrollBy(itemView.getWidth() * cut, 0);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A tap on the container confirms while the cut view is hidden and saves the cut while it
        // is shown.
        int id = v.getId();
        if (id == R.id.close_iv) {
            restoreState();
        } else if (id == R.id.choose_iv || (mCutMusicViewLL.getVisibility() != View.VISIBLE && id == R.id.container_rl)){
            // A download that is still active and below 100 reopens its progress dialog, which
            // stays up after this panel closes.
            if (mLastRequest != null && !mLastRequest.mDisable && mLastRequest.mMusicData != null
                    && mLastRequest.mMusicData.mProgress < 100 && mProgressDialog != null) {
                mProgressDialog.show();
            }
            List<AbstractMap.SimpleEntry<String, String>> mSimplePairs = new ArrayList<>();
            if (isSelectedMusic()) {
                mSimplePairs.add(new AbstractMap.SimpleEntry<>("has_music", "1"));
            } else {
                mSimplePairs.add(new AbstractMap.SimpleEntry<>("has_music", "0"));
            }
            if (id == R.id.choose_iv) {
                mSimplePairs.add(new AbstractMap.SimpleEntry<>("type", "confirm"));
            } else {
                mSimplePairs.add(new AbstractMap.SimpleEntry<>("type", "blank"));
            }
            if (mListener != null) {
                mListener.doReport("click", "music_rec_confirm", mSimplePairs);
            }

            // With no player, or while the preview is playing, the panel just closes. Otherwise a
            // current song that has a local path is handed to the listener before closing.
            if (getPreviewMusicPlayer() == null || getPreviewMusicPlayer().getPlayer() == null
                    || getPreviewMusicPlayer().getPlayer().isPlaying()) {
                dismiss();
                return;
            }
            if (mCurrentMusicData != null && mCurrentMusicData.localPath != null) {
                if (mListener != null) {
                    mListener.selectedMusic(mCurrentMusicData);
                }
            }
            dismiss();
        } else if (id == R.id.music_tv) {
            selectMusicOrVolume(MUSIC_STATE, true);
            List<AbstractMap.SimpleEntry<String, String>> mSimplePairs = new ArrayList<>();
            mSimplePairs.add(new AbstractMap.SimpleEntry<>("type", "music"));
            if (isSelectedMusic()) {
                mSimplePairs.add(new AbstractMap.SimpleEntry<>("has_music", "1"));
            } else {
                mSimplePairs.add(new AbstractMap.SimpleEntry<>("has_music", "0"));
            }
            if (mListener != null) {
                mListener.doReport("display", "music_rec_panel", mSimplePairs);
            }
        } else if (id == R.id.volume_tv) {
            selectMusicOrVolume(VOLUME_STATE, false);
            List<AbstractMap.SimpleEntry<String, String>> mSimplePairs = new ArrayList<>();
            mSimplePairs.add(new AbstractMap.SimpleEntry<>("type", "sound"));
            if (isSelectedMusic()) {
                mSimplePairs.add(new AbstractMap.SimpleEntry<>("has_music", "1"));
            } else {
                mSimplePairs.add(new AbstractMap.SimpleEntry<>("has_music", "0"));
            }
            if (mListener != null) {
                mListener.doReport("display", "music_rec_panel", mSimplePairs);
            }
        } else if (id == R.id.music_clip) {
            // Trimming needs the file on disk and mProgress at 100; otherwise a wait message
            // shows.
            if (mCurrentMusicData != null && FileUtils.isExists(mCurrentMusicData.localPath)
                    && mCurrentMusicData.mProgress == 100) {
                selectMusicOrVolume(CUT_MUSIC_STATE, true);
                setCutViewMusicInfo(mCurrentMusicData);
                List<AbstractMap.SimpleEntry<String, String>> mSimplePairs = new ArrayList<>();
                mSimplePairs.add(new AbstractMap.SimpleEntry<>("has_music", "1"));
                if (mListener != null) {
                    mListener.doReport("click", "music_rec_edit", mSimplePairs);
                }
            } else {
                MToast.showToastMessage(R.string.music_downloading_wait_moment);
            }
        } else if (id == R.id.cancel_iv) {
            restoreCutState();
        } else if (id == R.id.cut_iv || (mCutMusicViewLL.getVisibility() == View.VISIBLE && id == R.id.container_rl)) {
            saveCutState();
        } else if (id == R.id.click_refresh_tv) {
            // The retry shows a transparent loading view, and its visibility is what lets the next
            // response or failure switch views again.
            mNotNetworkRL.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.setBackgroundResource(R.color.transparent);
            request();
        }
    }

    /**
     * show only picks the tab-title style: true highlights the music title and false the volume
     * title. The cut state passes true.
     */
    public void selectMusicOrVolume(int state, boolean show) {
        selectMusicOrVolumeVisible(state);
        selectMusicOrVolumeState(show);
    }

    private void saveCutState() {
        // The offset is read back from the preview player's song, because slider moves are only
        // forwarded through onSlide. With no player or song, the offset captured when the cut view
        // opened is kept.
        hideCutMusicView();
        if (getPreviewMusicPlayer() != null && getPreviewMusicPlayer().getMusicData() != null) {
            mCurrentMusicDataStartPosition = getPreviewMusicPlayer().getMusicData().startPosition;
        }
        if (mCurrentMusicData != null) {
            mCurrentMusicData.startPosition = mCurrentMusicDataStartPosition;
        }
    }

    private void restoreCutState() {
        // Cancelling sends the captured offset back through onSlide and leaves the song's own
        // startPosition unchanged.
        hideCutMusicView();
        if (mListener != null) {
            mListener.onSlide(mCurrentMusicDataStartPosition);
        }
    }

    /**
     * 已选音乐 选择取消 状态
     */
    private void restoreState() {
        // Silences any running download, puts back the start offset saved by setLastMusicData,
        // reselects that song without downloading, replays both saved volumes and closes.
        if (mLastRequest != null) {
            mLastRequest.mDisable = true;
        }
        if (mLastMusicData != null) {
            mLastMusicData.startPosition = mLastMusicDataStartPosition;
        }

        // Stamped before reselecting, so any scroll in the next 120 ms jumps rather than animates.
        mRestoreClick = System.currentTimeMillis();
        selectedMusic(mLastMusicData);
        // getMusicPosition gives 0 for a null or unknown song, so the first row is selected in
        // that case.
        setSelectedIndex(getMusicPosition(mLastMusicData), false, false);
        if (mListener != null) {
            mListener.onBgVolume(mLastMusicBgVolume);
            mListener.onVolume(mLastOriginMusicVolume);
        }

        dismiss();
    }

    private void selectedMusic (MusicData musicData) {
        if (mListener != null) {
            mListener.selectedMusic(musicData);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // A tap always asks for a download, and counts as a click for reports and for resetting
        // the offset.
        setSelectedIndex(position, true, true);
    }

    @Override
    public synchronized void onSelectedPosition(final int position) {
        // With no laid-out child, an item width cannot be measured, so scrolling waits 200 ms.
        // mPosition is updated after the scroll because scrollByPosition reads the old value.
        if (mLinearLayoutManager.getChildAt(0) == null) {
            SafeHandler.getInst().postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollByPosition(position);
                    mPosition = position;
                }
            }, 200);
        } else {
            scrollByPosition(position);
            mPosition = position;
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Acts on any Back action other than key-up and consumes it. Inside the cut view it only
        // cancels the cut; elsewhere it restores the opening state and closes.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_UP) {
            if (mCutMusicViewLL.getVisibility() == View.VISIBLE) {
                restoreCutState();
            } else {
                restoreState();
            }
            return true;
        }
        return false;
    }

    private void hideCutMusicView() {
        // Once the cut view is GONE, the timer task cancels itself on its next tick.
        mCutMusicViewLL.setVisibility(View.GONE);
        mMusicVolumeLL.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResize(int w, int h) {
        // Reapplies the square, window-width size after a screen size change; w and h are not
        // used.
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = UIUtils.getWindowWidth(mContext);
        lp.height = UIUtils.getWindowWidth(mContext);
        window.setAttributes(lp);
    }

    public void setHotMusicListener(OnHotMusicListener onHotMusicListener) {
        mListener = onHotMusicListener;
    }

    public void setLastMusicData(MusicData lastMusicData) {
        // Copies the fields into a separate snapshot and makes the caller's own object current, so
        // later edits to the current song (offset, path) do not reach the snapshot that
        // restoreState uses.
        mLastMusicDataStartPosition = lastMusicData == null ? 0 : lastMusicData.startPosition;
        if (lastMusicData == null) {
            mLastMusicData = null;
        } else {
            mLastMusicData = new MusicData();
            musicDataToAnotherMusicData(lastMusicData, mLastMusicData);
        }
        this.mCurrentMusicData = lastMusicData;
    }

    private void musicDataToAnotherMusicData(MusicData data, MusicData musicData) {
        // Copies only the listed fields; any other MusicData field in the target keeps its
        // default.
        musicData.localPath = data.localPath;
        musicData.id = data.id;
        musicData.icon = data.icon;
        musicData.title = data.title;
        musicData.musicName = data.musicName;
        musicData.singer = data.singer;
        musicData.duration = data.duration;
        musicData.startPosition = data.startPosition;
        musicData.mProgress = data.mProgress;
        musicData.what = data.what;
        musicData.sk = data.sk;
    }

    /**
     * 拿到初始音乐位置
     */
    private int getMusicPosition(MusicData musicData) {
        // Same key order as the two-argument version, but searches mList and defaults to 0 instead
        // of -1, so a missing or null song maps to the first row.
        int position = 0;
        if (musicData != null && !TextUtils.isEmpty(musicData.id)) {
            for (int i = 0; i < mList.size(); i++) {
                MusicData data = mList.get(i);
                if (musicData.id.equals(data.id)) {
                    position = i;
                    break;
                }
            }
        } else if (musicData != null && !TextUtils.isEmpty(musicData.musicName)) {
            for (int i = 0; i < mList.size(); i++) {
                MusicData data = mList.get(i);
                if (musicData.musicName.equals(data.musicName)) {
                    position = i;
                    break;
                }
            }
        } else if (musicData != null && !TextUtils.isEmpty(musicData.title)) {
            for (int i = 0; i < mList.size(); i++) {
                MusicData data = mList.get(i);
                if (musicData.title.equals(data.title)) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    public void notifyDataSetChanged() {
        // Rebuilds mList from the panel data, passes it to the adapter and highlights the current
        // song's row, or row 0 when it is absent.
        mList.clear();
        mList.addAll(getMusicDataList());
        mAdapter.setData(mList);
        mAdapter.selectedPosition(getMusicPosition(mCurrentMusicData));
    }

    public void updateSelectedMusicData(MusicData musicData) {
        // Does nothing before onCreate has created the adapter.
        if (mAdapter != null) {
            // The song becomes current before the rebuild, so getMusicDataList puts it in front
            // when the panel lacks it.
            mCurrentMusicData = musicData;
            notifyDataSetChanged();
            int position = getMusicPosition(mCurrentMusicData);
            try {
                // Path, offset, progress and sk are copied onto the matching row, which may be a
                // separate object parsed from the panel. A null song or an empty list makes this
                // throw, which is caught; selection then goes on at row 0. With no last song and
                // the no-music row first, the listener therefore gets selectedMusic(null).
                mList.get(position).localPath = musicData.localPath;
                mList.get(position).startPosition = musicData.startPosition;
                mList.get(position).mProgress = musicData.mProgress;
                mList.get(position).sk = musicData.sk;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // No download is requested here; a song row is only marked loaded.
            setSelectedIndex(position, false, false);
        }
    }

    private void cancelTimer() {
        // A cancelled Timer cannot be reused, so the field is cleared and resumePlayTime creates a
        // new one.
        if (mPlayTimer != null) {
            mPlayTimer.cancel();
            mPlayTimer = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts position updates if the dialog comes back while the cut view is still open;
        // onStop stops them.
        if (mCutMusicViewLL != null && mCutMusicViewLL.getVisibility() == View.VISIBLE) {
            resumePlayTime();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        cancelTimer();
    }

    private PreviewMusicPlayer getPreviewMusicPlayer() {
        return mListener != null ? mListener.getPreviewMusicPlayer() : null;
    }

    private void resumePlayTime() {
        // Ticks on the Timer's own thread, starting at once and repeating every 100 ms.
        if (mPlayTimer == null) {
            mPlayTimer = new Timer();
        }

        mPlayTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Exceptions are caught so a failing tick does not end the Timer thread.
                try {
                    if (mCutMusicViewLL.getVisibility() == View.GONE) {
                        cancelTimer();
                        return;
                    }
                    PreviewMusicPlayer mMediaPlayer = getPreviewMusicPlayer();
                    if (mMediaPlayer == null || mMediaPlayer.getPlayer() == null || mMediaPlayer.getMusicData() == null) {
                        return;
                    }
                    mCustomCutMusicView.currentPlayMusicPosition(mMediaPlayer.getPlayer().getCurrentPosition());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 0, 100);
    }

    private boolean isSelectedMusic() {
        // Judged by the preview player holding a song; every has_music report uses this.
        return getPreviewMusicPlayer() != null && getPreviewMusicPlayer().getMusicData() != null;
    }

    public void setLastOriginMusicVolume(float lastOriginMusicVolume) {
        this.mLastOriginMusicVolume = lastOriginMusicVolume;
    }

    public void setLastMusicBgVolume(float lastMusicBgVolume) {
        this.mLastMusicBgVolume = lastMusicBgVolume;
    }

    /**
     * One download of one song. The dialog keeps the latest in mLastRequest and sets mDisable to
     * stop an outdated one from touching the UI or the selection.
     */
    private class HotMusicDownloadRequest {
        private boolean mDisable;
        private MusicData mMusicData;

        HotMusicDownloadRequest(MusicData musicData) {
            mMusicData = musicData;
        }

        private void request() {
            MusicDownloadManager.startDownload(mMusicData, mMusicNameTV, new MusicDownloadManager.DownloadStatus() {
                @Override
                public void onProgress(long total, long current, int percent) {
                    // Progress reaches the ring only while this request is still the active one.
                    if (mProgressDialog != null && !mDisable) {
                        mProgressDialog.setRoundProgress(percent);
                    }
                }

                @Override
                public void onCompleted(String savedFile) {
                    // The progress dialog is dismissed only while the activity is alive and the
                    // dialog is showing.
                    if (mProgressDialog != null && !mContext.isFinishing() && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    // A disabled request still closes the dialog, but does not select its song,
                    // mark its row or send the postback.
                    if (mListener != null && mMusicData != null && !mDisable) {
                        mAdapter.loadingSuccessPosition(getMusicPosition(mMusicData));
                        mCurrentMusicData = mMusicData;
                        mListener.selectedMusic(mMusicData);
                        if (!TextUtils.isEmpty(mMusicData.id)) {
                            MusicPostBackManager.doMusicPostBack(mMusicData.id);
                        }
                    }
                }

                @Override
                public void onFailed(DownloadException e) {
                    if (mProgressDialog != null && !mContext.isFinishing() && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    // A failure cancels the song's download and marks the row failed even when the
                    // request is disabled; only the toast is suppressed.
                    MusicDownloadManager.cancelDownloadMusic(mMusicData);
                    mAdapter.loadingErrorPosition();
                    if (!mDisable) {
                        MToast.showToastMessage(mContext.getString(R.string.music_download_fail), 1500);
                    }
                }
            });
        }
    }

    /**
     * Callbacks the host implements: selection, opening the library, volumes as fractions, cut
     * offsets, analytics reports, and the preview player this dialog reads for duration, play
     * state and position.
     */
    public interface OnHotMusicListener {
        /**
         * 选中音乐
         * @param musicData 音乐数据
         */
        void selectedMusic(MusicData musicData);

        /**
         * 显示音乐库页面
         */
        void startMusicMenuPage();

        /**
         * 视频背景声音
         */
        void onVolume(float volume);

        /**
         * 音乐音量声音
         */
        void onBgVolume(float volume);

        /**
         * 剪切音乐
         * @param startPosition 开始位置
         */
        void onSlide(int startPosition);

        /**
         * 上报数据
         */
        void doReport(String eventType, String pageId, List<AbstractMap.SimpleEntry<String, String>> pairs);

        /**
         * May return null; every use in this dialog checks the result for null.
         */
        PreviewMusicPlayer getPreviewMusicPlayer();
    }
}
