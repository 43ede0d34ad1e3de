/*
 * RecyclerView adapter that lists music search results, followed by one load-more footer row, and
 * lets the user preview, download and pick a track. A tap on an item's info area goes to
 * onItemClick, which plays a cached file through MusicPlayManager or starts a MusicDownloadManager
 * download with the adapter itself as the status callback. onProgress, onCompleted and onFailed
 * then update the progress dialog, the item flags and the id-to-path record kept in
 * MusicDownloadSP. The start-shoot button hands a fully downloaded track to the
 * OnMusicSelectListener, or retries a download that the user cancelled. mCurrentMusicPosition is
 * the shared state: completion, failure and cancel all act on the item at that index.
 */
package com.baidu.ugc.feature.music.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.ugc.R;
import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.UgcStartDataManager;
import com.baidu.ugc.bean.MusicBaseBean;
import com.baidu.ugc.bean.MusicData;
import com.baidu.ugc.download.exception.DownloadException;
import com.baidu.ugc.drafs.DraftManager;
import com.baidu.ugc.drafs.model.VideoDraftBean;
import com.baidu.ugc.feature.guide.FirstlyShootGuideConfig;
import com.baidu.ugc.feature.music.MusicDownloadSP;
import com.baidu.ugc.feature.music.OnItemClickListener;
import com.baidu.ugc.feature.music.OnItemViewDisplayListener;
import com.baidu.ugc.feature.music.OnMusicSelectListener;
import com.baidu.ugc.feature.music.bean.MusicDataExtend;
import com.baidu.ugc.feature.music.bean.MusicRecommendDesBean;
import com.baidu.ugc.feature.music.holder.MusicBaseHolder;
import com.baidu.ugc.feature.music.holder.MusicCommonHolder;
import com.baidu.ugc.feature.music.holder.MusicMoreHolder;
import com.baidu.ugc.feature.music.holder.MusicStyle;
import com.baidu.ugc.feature.music.manager.MusicDownloadManager;
import com.baidu.ugc.feature.music.manager.MusicPostBackManager;
import com.baidu.ugc.feature.music.manager.MusicSearchManager;
import com.baidu.ugc.feature.music.net.MusicCollectRequester;
import com.baidu.ugc.provided.MToast;
import com.baidu.ugc.ui.dialog.DownloadFileProgressDialog;
import com.baidu.ugc.ui.manager.UgcFileManager;
import com.baidu.ugc.utils.FileUtils;
import com.baidu.ugc.utils.LogUtils;
import com.baidu.ugc.utils.MusicPlayManager;
import com.baidu.ugc.utils.NetUtils;
import com.baidu.ugc.utils.VideoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicSearchAdapter extends RecyclerView.Adapter<MusicBaseHolder>
        implements OnItemClickListener, OnItemViewDisplayListener, MusicDownloadManager.DownloadStatus {
    /**
     * Stored in mClickItemId on a start-shoot tap, so that a download finishing later in
     * onCompleted goes straight on to select the track.
     */
    private int VALUE_ITEM_ID_MUSIC_ITEM_START_SHOOT = 1;
    private int VALUE_ITEM_ID_MUSIC_MUSIC_ITEM_CLIP = 2;
    private Context mContext;
    /**
     * Backing list of rows. Index 0 may hold a description bean, and getItemCount adds one footer
     * row past its end.
     */
    private List<MusicBaseBean> mSearchList = new ArrayList<MusicBaseBean>();

    /**
     * Index into mSearchList of the selected item, 0 until a tap moves it. onCompleted, onFailed
     * and cancelDownload act on this item, not on the item whose download raised the callback.
     */
    private int mCurrentMusicPosition;
    /**
     * Receives only completion events; progress and failure are handled inside the adapter.
     */
    private MusicDownloadManager.DownloadStatus mDownloadStatusListener;
    private MusicSearchManager manager;

    private String mLastSeletMusicId;
    private OnMusicSelectListener mListener;

    private String catName;

    public void setManager(MusicSearchManager manager) {
        this.manager = manager;
    }

    /**
     * pageTab:一级页面 preTab:二级页面来源
     */
    private String mPageTab;
    private String mPreTab;

    private int mSourceType;// 从哪个入口进来选择音乐
    /**
     * Last tapped position. onResume uses it to find the item for a pending collect request.
     */
    private int mPosition;

    public void setPageInfo(String mPageTab, String mPreTab, int mSourceType) {
        this.mPageTab = mPageTab;
        this.mPreTab = mPreTab;
        this.mSourceType = mSourceType;
    }

    public void setLastSeletMusicId(String lastSeletMusicId) {
        mLastSeletMusicId = lastSeletMusicId;
    }

    public void setOnMusicSelectListener(OnMusicSelectListener listener) {
        mListener = listener;
    }

    public void setCatName(String name) {
        this.catName = name;
    }

    /**
     * Set when the progress dialog is closed. The next start-shoot tap then restarts the download
     * instead of checking the local file.
     */
    private boolean mIsClickCancelDownload = false; // 是否点击取消下载
    /**
     * Holds VALUE_ITEM_ID_MUSIC_ITEM_START_SHOOT while a start-shoot tap waits for its download,
     * and is reset to 0 after each completion.
     */
    private int mClickItemId = 0;
    /**
     * Read by onResume: while true, a login detected on resume sends the collect request for the
     * item at mPosition.
     */
    private boolean mIsClickCollect = false;
    private MusicCollectRequester mCollectRequester;
    public boolean mIsCollectSuccess = false; // 收藏成功

    private MusicDownloadManager.onCancelDownloadListener mOnCancelDownloadListener;

    /**
     * 得到当前选中音乐的位置
     */
    public int getCurrentPosition() {
        return mCurrentMusicPosition;
    }

    /**
     * 重置选中位置和收藏状态
     */
    public void resetAdapterData() {
        // Resets only the index and the flag; the list contents and any playback stay as they are.
        mCurrentMusicPosition = 0;
        mIsCollectSuccess = false;
    }

    public MusicSearchAdapter(Context context) {
        mContext = context;
    }

    public void setDownloadStatusListener(MusicDownloadManager.DownloadStatus downloadStatusListener) {
        mDownloadStatusListener = downloadStatusListener;
    }
    
    public void setCancelDownloadListener(MusicDownloadManager.onCancelDownloadListener cancelDownLoadListener) {
        mOnCancelDownloadListener = cancelDownLoadListener;
    }

    /**
     * Replaces the whole list; a null or empty page is ignored, so the previous results stay.
     * setManager must have been called first, because the manager's category is read here.
     * Category 1 puts a description row at index 0, which shifts every result down by one.
     */
    public void addSearchList(List<MusicBaseBean> list) {
        if (list != null && list.size() > 0) {
            mSearchList.clear();
            mSearchList.addAll(list);

            if (manager.mCategory == 1) {
                mSearchList.add(0, new MusicRecommendDesBean());
            }

            // Items whose id has a path stored in MusicDownloadSP (written in onCompleted) are
            // shown as already downloaded at 100 percent.
            for (MusicBaseBean musicBaseBean : mSearchList) {
                if(musicBaseBean instanceof MusicDataExtend) {
                    MusicDataExtend bean = (MusicDataExtend) musicBaseBean;
                    if (!TextUtils.isEmpty(MusicDownloadSP.getKeyIdPath(bean.id))) {
                        bean.isDownloaded = true;
                        bean.mProgress = 100;
                        bean.localPath = MusicDownloadSP.getKeyIdPath(bean.id);
                    }
                }
            }

            notifyDataSetChanged();
        }
    }


    @Override
    public MusicBaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only common rows get the click and display listeners; an unknown view type returns null.
        if (viewType == MusicStyle.DESCRIBE.value()) {
            MusicBaseHolder holder = MusicBaseHolder.createDesHolder(mContext, parent);
            return holder;
        } else if (viewType == MusicStyle.COMMON.value()) {
            MusicCommonHolder holder = MusicBaseHolder.createCommonHolder(mContext, parent, mLastSeletMusicId);
            holder.setOnItemClickListener(this);
            holder.setOnItemViewDisplayListener(this);
            return holder;
        } else if (viewType == MusicStyle.MORE.value()) {
            return MusicBaseHolder.createMoreHolder(mContext, parent);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(MusicBaseHolder holder, int position) {

        // The last position is the footer, and getItemViewType returns MORE there, so the holder
        // is a MusicMoreHolder. With no manager set, the footer shows the load-more state.
        if (position < getItemCount() - 1) {
            holder.bind(position, mSearchList.get(position));
        } else {
            MusicMoreHolder mHolder = (MusicMoreHolder) holder;
            if (manager != null && !manager.isCanLoadMore()) {
                mHolder.setNoMoreStatus();
            } else {
                mHolder.setLoadMoreStatus();
            }
        }
    }

    @Override
    public int getItemCount() {
        // Adds one row for the footer, so an empty list still gives a count of 1.
        return mSearchList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < mSearchList.size()) {
            return mSearchList.get(position).type;
        } else {
            return MusicStyle.MORE.value();
        }
    }
    
    @Override
    public void onViewAttachedToWindow(MusicBaseHolder holder) {
        
        holder.onViewAttached();
    }
    
    @Override
    public void onViewDetachedFromWindow(MusicBaseHolder holder) {
        
        holder.onViewDetached();
    }
    
    @Override
    public void onItemClick(View v, int position) {
        int viewId = v.getId();
        mPosition = position;
        MusicDataExtend musicBean = null;

        // Rows that are not MusicDataExtend, such as the description row, ignore taps.
        MusicBaseBean dataBean = mSearchList.get(position);
        if (dataBean instanceof MusicDataExtend) {
            musicBean = (MusicDataExtend) dataBean;
        }
        if (musicBean != null) {
            if (viewId == R.id.music_item_info_layout) {
                musicBean.mIsUsing = true;

                mIsClickCancelDownload = false;
                // 播放
                if (mCurrentMusicPosition != position) {
                    if (mSearchList.size() > mCurrentMusicPosition) {
                        if (mSearchList.get(mCurrentMusicPosition) instanceof MusicData) {
                            MusicData tempbean = (MusicData) mSearchList.get(mCurrentMusicPosition);
                            tempbean.mIsUsing = false;
                            tempbean.mIsPlaying = false;
                            MusicPlayManager.getInstance().stop();
                            // 取消下载
                            if (tempbean.mProgress < 100) {
                                MusicDownloadManager.cancelDownloadMusic(tempbean);
                            }
                        }
                        mCurrentMusicPosition = position;
                    }
                }
                // A cached file at the sk-derived path is played at once. Otherwise, or when there
                // is no sk, a download starts, and onCompleted starts playback when it finishes.
                if (!TextUtils.isEmpty(musicBean.sk)) {
                    String localUrltemp = UgcFileManager.getMusicFilePath(musicBean.sk);
                    musicBean.localPath = localUrltemp;
                    File tempFile = new File(localUrltemp);
                    if (tempFile.exists()) {
                        startToPlay(musicBean);
                    } else {
                        MusicDownloadManager.startDownload(musicBean, v, this);
                    }
                } else {
                    MusicDownloadManager.startDownload(musicBean, v, this);
                }
                
                notifyDataSetChanged();
            } else if (viewId == R.id.music_item_start_shoot) {
                // 开始拍摄
                mClickItemId = VALUE_ITEM_ID_MUSIC_ITEM_START_SHOOT;
                // After the user has closed the progress dialog, this tap restarts the download
                // with the dialog shown.
                if (mIsClickCancelDownload) {
                    retryDownloadMusic(musicBean, v);
                    return;
                }
                // Selecting needs an id, an existing local file and progress 100. In any other
                // case only a warning is shown, and only when offline, so an online tap during a
                // download has no visible effect.
                if (!TextUtils.isEmpty(musicBean.id)) {
                    String path = musicBean.localPath;
                    if (!TextUtils.isEmpty(musicBean.localPath)) {
                        File tempFile = new File(path);
                        if (tempFile.exists()) {
                            if (musicBean.mProgress == 100) {
                                downloadSuccessToAct(musicBean);
                            } else {
                                showToastNotice(v);
                            }
                        } else {
                            showToastNotice(v);
                        }
                    } else {
                        showToastNotice(v);
                    }
                } else {
                    showToastNotice(v);
                }
            }
        }
    }

    /**
     * Stops preview playback before handing the track over. The select listener receives null as
     * play data.
     */
    private void downloadSuccessToAct(MusicDataExtend musicBean) {
        MusicPlayManager.getInstance().stop();
        if (mListener != null) {
            mListener.onMusicSelect(null, musicBean);
        }
        musicBean.isDownloaded = true;
    }

    /**
     * Does nothing unless startToPlay has actually begun playback.
     */
    public void stopPlay() {
        if (currentPlayMusic == null) {
            return;
        }
        currentPlayMusic.mIsUsing = false;
        currentPlayMusic.mIsPlaying = false;
        MusicPlayManager.getInstance().stop();
        currentPlayMusic = null;
        notifyDataSetChanged();
    }

    /**
     * enterFrom 1 reads the current edit draft and 2 its backup. Any other value, or a draft
     * without music data, gives null.
     */
    private MusicData getMusicBeanFromDb() {
        VideoDraftBean draftBean = null;
        if (UgcStartDataManager.enterFrom == 1) {
            draftBean = DraftManager.getInstance().getCurrentEditDraft();
        } else if (UgcStartDataManager.enterFrom == 2) {
            draftBean = DraftManager.getInstance().getCurrentEditDraftBackUp();
        }
        if (null != draftBean && !TextUtils.isEmpty(draftBean.getMusicData())) {
            return MusicData.parse(draftBean.getMusicData());
        }
        return null;
    }

    /**
     * Set only when startToPlay begins playback, and cleared by stopPlay.
     */
    private MusicData currentPlayMusic = null;

    /**
     * Works as a toggle on an item marked in use: a stopped item starts playing if its sk file
     * exists, and a playing item is stopped and unmarked. Progress is forced to 100 because every
     * caller reaches this point only once the file is local.
     */
    private void startToPlay(final MusicData bean) {
        bean.mProgress = 100;
        if (bean.mIsUsing) {
            if (!bean.mIsPlaying) {
                if (!TextUtils.isEmpty(bean.sk)) {
                    String localUrltemp = UgcFileManager.getMusicFilePath(bean.sk);
                    File temFile1 = new File(localUrltemp);
                    if (temFile1.exists()) {
                        currentPlayMusic = bean;
                        // On each completion the same player is restarted, which repeats the
                        // track, and the play is reported again.
                        MusicPlayManager.getInstance().playNoLoop(localUrltemp, 0, new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer arg0) {
                                if (arg0 != null) {
                                    try {
                                        arg0.start();
                                    } catch (Exception e) {
                                    }
                                }
                                musicDataPostBack(bean);
                            }
                        });
                        // Reports the first play of the track.
                        musicDataPostBack(bean);
                        bean.mIsPlaying = true;
                    }
                }
            } else {
                MusicPlayManager.getInstance().stop();
                bean.mIsPlaying = false;
                bean.mIsUsing = false;
            }
        }
    }

    /**
     * Tracks without an id are not reported.
     */
    private void musicDataPostBack(MusicData bean) {
        if (bean == null || TextUtils.isEmpty(bean.id)) {
            return;
        }
        LogUtils.d("musicPostBack", "音乐数据回传: id = " + bean.id);
        MusicPostBackManager.doMusicPostBack(bean.id);
    }

    @Override
    public void onProgress(long downloaded, long total, int doneRatio) {
        // The check total > 0 avoids dividing by zero. For example, 512 of 2048 bytes gives 0.25
        // on the round progress.
        if (total > 0 && mProgressDialog != null) {
            mProgressDialog.setRoundProgress(downloaded * 1.0F / total);
        }

    }

    @Override
    public void onCompleted(final String cachePath) {

        // The download is converted from AAC into cachePath plus "temp". On success the original
        // is deleted and the converted file is renamed back, so the track keeps the path
        // cachePath.
        if (VideoUtils.transAAC2M4A(cachePath, cachePath + "temp")) {
            FileUtils.deleteFile(cachePath);
            new File(cachePath + "temp").renameTo(new File(cachePath));
        }
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
        }
        if (mDownloadStatusListener != null) {
            mDownloadStatusListener.onCompleted(cachePath);
        }
        if (null != mSearchList) {
            if (mSearchList.size() > mCurrentMusicPosition) {
                if (mSearchList.get(mCurrentMusicPosition) instanceof MusicData) {
                    // Playback starts automatically only while the adapter is active (see
                    // setActive).
                    if (isActive) {
                        startToPlay((MusicData) mSearchList.get(mCurrentMusicPosition));
                    }
                }

                MusicBaseBean baseBean = mSearchList.get(mCurrentMusicPosition);
                if (baseBean instanceof MusicDataExtend) {
                    MusicDataExtend itemBean = (MusicDataExtend) baseBean;
                    itemBean.isDownloaded = true;

                    // If a start-shoot tap started this download, the track is now selected. The
                    // id-to-path record lets addSearchList mark the item as downloaded next time.
                    if (VALUE_ITEM_ID_MUSIC_ITEM_START_SHOOT == mClickItemId) {
                        downloadSuccessToAct(itemBean);
                    }
                    MusicDownloadSP.setKeyIdPath(itemBean.id, itemBean.localPath);
                }
            }
        }

        notifyItemChanged(mCurrentMusicPosition);
        // Cleared so that a later download does not select a track on its own.
        mClickItemId = 0;
    }

    @Override
    public void onFailed(DownloadException e) {
        // A failure resets the selected item so it can be tapped again, then refreshes every row
        // and shows a failure toast.
        if (null != mSearchList) {
            if (mSearchList.size() > mCurrentMusicPosition) {
                MusicBaseBean dataBean = mSearchList.get(mCurrentMusicPosition);
                if (dataBean instanceof MusicDataExtend) {
                    MusicDataExtend itemBean = (MusicDataExtend) dataBean;
                    itemBean.mIsUsing = false;
                    itemBean.isDownloaded = false;
                }
            }
        }
        notifyDataSetChanged();
        MToast.showToastMessage(R.string.ugc_capture_download_fail);
    }

    /**
     * Called by the host. A collect tap made while logged out is carried out here once the user is
     * logged in, for the item at mPosition.
     */
    public void onResume() {

        if (mIsClickCollect) {
            boolean isLogin = UgcSdk.getInstance().getUgcSdkCallback().isLogin();
            if (isLogin) {
                mIsClickCollect = false;
                FirstlyShootGuideConfig.getHasShootStatus(mContext, false);
                MusicBaseBean musicBaseBean = mSearchList.get(mPosition);
                if (musicBaseBean == null) {
                    return;
                }
                if (musicBaseBean instanceof MusicData) {
                    MusicData data = (MusicData) musicBaseBean;
                    if (null != mCollectRequester) {
                        mCollectRequester.request(data.id, data.collectStatus);
                    }
                }
            }
        }
    }

    public void onPause() {
        // With an empty list there is nothing to cancel; otherwise playback stops and an
        // unfinished download is cancelled.
        if (mSearchList.size() == 0) {
            return;
        }
        cancelDownload();
    }

    private void cancelDownload() {
        MusicPlayManager.getInstance().stop();
        if (null != mSearchList) {
            if (mSearchList.size() > mCurrentMusicPosition) {
                MusicBaseBean dataBean = mSearchList.get(mCurrentMusicPosition);
                if (null != dataBean && dataBean instanceof MusicData) {

                    MusicData temp = (MusicData) dataBean;
                    temp.mIsUsing = false;
                    temp.mIsPlaying = false;
                    // Unfinished downloads are cancelled and their progress reset to 0, so the
                    // item no longer shows partial progress.
                    if (temp.mProgress < 100) {
                        MusicDownloadManager.cancelDownloadMusic(temp);
                        temp.mProgress = 0;
                    }
                }
            }
        }
    }

    private DownloadFileProgressDialog mProgressDialog;
    /**
     * When false, a completed download does not start playback.
     */
    private boolean isActive = true;

    @Override
    public void onItemViewDisplay(View v, int position) {
        v.getId();
    }

    /**
     * Works like the info-area tap but shows the progress dialog while downloading.
     * mCurrentMusicPosition is not moved, and the previous item is only marked as not playing.
     */
    private void retryDownloadMusic(MusicData musicBean, View v) {
        musicBean.mIsUsing = true;
        if (mSearchList.get(mCurrentMusicPosition) instanceof MusicData) {
            MusicData tempBean = (MusicData) mSearchList.get(mCurrentMusicPosition);
            tempBean.mIsPlaying = false;
        }
        if (!TextUtils.isEmpty(musicBean.sk)) {
            String localUrltemp = UgcFileManager.getMusicFilePath(musicBean.sk);
            musicBean.localPath = localUrltemp;
            File tempFile = new File(localUrltemp);
            if (tempFile.exists()) {
                startToPlay(musicBean);
            } else {
                MusicDownloadManager.startDownload(musicBean, v, this);
                showDownloadDialog();
            }
        } else {
            MusicDownloadManager.startDownload(musicBean, v, this);
            showDownloadDialog();
        }

        mIsClickCancelDownload = false;
        notifyDataSetChanged();
    }

    private void showToastNotice(View v) {
        if (!NetUtils.isNetworkConnected(v.getContext())) {
            MToast.showToastMessage(R.string.ugc_capture_network_error);
        }
    }

    public MusicData getCurrentPlayMusic() {
        return currentPlayMusic;
    }

    /**
     * The dialog is created once and reused. Its close button cancels the download, sets the retry
     * flag and notifies the cancel listener.
     */
    private void showDownloadDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new DownloadFileProgressDialog(mContext, new DownloadFileProgressDialog.ProgressDialogListener() {

                @Override
                public void onCloseClick() {
                    // 取消下载
                    cancelDownload();
                    mIsClickCancelDownload = true;
                    
                    if (mOnCancelDownloadListener != null) {
                        mOnCancelDownloadListener.CancelDownload();
                    }
                    
                }
            });
            mProgressDialog.setTitleText(R.string.music_downloading);
        }
        mProgressDialog.show();
    }

    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

}
