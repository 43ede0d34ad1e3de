/*
 * Runs the publish pipeline for a vlog draft. It picks a series of chain stages from the saved
 * publish state. The full post runs mux, cover upload, video upload and publish. The compose-only
 * path runs mux and move-to-local. Every series ends in a finish stage, and the first stage is
 * handled once the stages are linked. The single shared instance gets stage callbacks through the
 * listener methods and turns them into overall progress, state changes and messenger reports. On
 * failure it writes the data and state to the draft database, so that retryPostVLog can reload
 * them and resume from that state.
 */
package com.baidu.ugc.post.newpost;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.ugc.Application;
import com.baidu.ugc.R;
import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.database.VLogSQLiteDataManager;
import com.baidu.ugc.drafs.model.VLogDraftBean;
import com.baidu.ugc.editvideo.data.MultiMediaData;
import com.baidu.ugc.editvideo.data.VideoItemData;
import com.baidu.ugc.event.VLogEvents;
import com.baidu.ugc.log.ErrorLogInfo;
import com.baidu.ugc.log.PageInfo;
import com.baidu.ugc.post.PostConstant;
import com.baidu.ugc.post.VLogPostLoggerBean;
import com.baidu.ugc.post.data.VLogPostManagerData;
import com.baidu.ugc.post.newpost.chain.FinishChain;
import com.baidu.ugc.post.newpost.chain.MuxerVLogChain;
import com.baidu.ugc.post.newpost.chain.PublishChain;
import com.baidu.ugc.post.newpost.chain.UploadCoverChain;
import com.baidu.ugc.post.newpost.chain.VideoToLocalChain;
import com.baidu.ugc.provided.MToast;
import com.baidu.ugc.provided.VLogMessenger;
import com.baidu.ugc.provided.VlogReportManager;
import com.baidu.ugc.publish.upload.UploadManager;
import com.baidu.ugc.publish.utils.FileUtils;
import com.baidu.ugc.utils.ListUtils;
import com.baidu.ugc.utils.NetUtils;
import com.baidu.ugc.utils.StringUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class PostVLogManager implements IVLogChain.OnStateChangedListener{

    /**
     * Progress already earned by finished stages. Live progress from a running stage is added on
     * top of this base.
     */
    private int mProgress;
    private String mVideoCoverPath;
    /**
     * Current publish state, 1 after reset. It decides which stages are still built, which
     * progress base is used and whether a new post is refused.
     */
    private int mCurrentPostState = 1;
    /**
     * Time in milliseconds set when the state becomes 20. It is read and cleared when the state
     * becomes 33, and zeroed on 22, 32, failure and reset.
     */
    private long mStartUploadTime;
    private VLogPostManagerData mVideoPostManagerData;
    private VLogDraftBean mDraftBean;
    private VLogPostLoggerBean vLogPostLoggerBean;
    private int isRetry = 0;//是否是重试 1为重试

    /**
     * Created lazily by getInstance with a double null check inside a class-level lock. Every
     * caller shares this one manager and its state.
     */
    private static PostVLogManager sInstance = null;
    private PostVLogManager() {

    }

    public static PostVLogManager getInstance() {
        if (sInstance == null) {
            synchronized (PostVLogManager.class) {
                if (sInstance == null) {
                    sInstance = new PostVLogManager();
                }
            }
        }
        return sInstance;
    }

    /**
     *@param videoPostManagerData 发布数据
     *@param draftBean 草稿，为null时不发布
     *@param onlyCompose 是否仅合成
     * */
    public void postVLog(final VLogPostManagerData videoPostManagerData, final VLogDraftBean draftBean, final boolean onlyCompose) {
        // A null draft ends the call before any state changes, so a draft is required to start a
        // post.
        if (draftBean == null) {
            return;
        }
        mDraftBean = draftBean;
        // The draft's saved state picks where the pipeline resumes. Values below 1 are raised to 1
        // so all stages run.
        int state = mDraftBean.getPublishstate();
        if (state < 1) {
            state = 1;
        }
        isRetry = 0;//开启新的发布
        // Setting the state through onStatusChanged also applies its timing and event side effects
        // for that state.
        onStatusChanged(state);
        if(onlyCompose) {
            postVLogOnlyCompose(videoPostManagerData);
        } else {
            postVLog(videoPostManagerData);
        }
    }

    /**
     * 合成并上传发布视频
     * @param videoPostManagerData
     */
    public void postVLog(final VLogPostManagerData videoPostManagerData) {
        mVideoPostManagerData = videoPostManagerData;
        if(mVideoPostManagerData == null) {
            return;
        }
        if (PostConstant.DEBUG) {
            Log.i(PostConstant.TAG, "postVideo = " + mVideoPostManagerData.toString());
        }
        // The cover path is kept apart from the data because checkPostData may clear or replace
        // the data's cover. Progress and failure reports use this copy.
        mVideoCoverPath = mVideoPostManagerData.getVideoCover();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("local_video_path", mVideoCoverPath);
            jsonObject.put("only_compose", videoPostManagerData.isOnlyCompose());
            if(mDraftBean != null && !TextUtils.isEmpty(mDraftBean.getID())) {
                jsonObject.put("draft_id", mDraftBean.getID());
            }
            jsonObject.put("publish_state", mCurrentPostState);
            jsonObject.put("retry", isRetry);
            // A JSON error while building the start report ends the post here, before any
            // validation or stage runs.
            VLogMessenger.getInstance().uploadStart(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        //首先检查数据是否合格
        if (!checkPostData(false)) {
            return;
        }
        // Each base is the running sum of the stage weights below: 50, then 50+2=52, then
        // 52+46=98. When a run resumes, the skipped stages count as done. For example, state 25
        // skips mux and cover, so progress starts at 52.
        if (mCurrentPostState < 16) {
            mProgress = 0;
        } else if (mCurrentPostState < 23) {
            mProgress = 50;
        } else if (mCurrentPostState < 33) {
            mProgress = 52;
        } else if (mCurrentPostState < 43) {
            mProgress = 98;
        }

        List<IVLogChain> chainList = new ArrayList<>();

        // A stage is added only while the state is below its threshold. State 20 skips the muxer
        // and keeps cover, video and publish. The four weights 50+2+46+2 add up to 100.
        if(mCurrentPostState == 1 || mCurrentPostState < 16) {
            chainList.add(new MuxerVLogChain(mVideoPostManagerData, 50, this));
            if (PostConstant.DEBUG) {
                Log.i(PostConstant.TAG, "postVideo mixer added mProgress = " + mProgress);
            }
        }
        if(mCurrentPostState == 1 || mCurrentPostState < 23) {
            chainList.add(new UploadCoverChain(mVideoPostManagerData, 2, this));
            if (PostConstant.DEBUG) {
                Log.i(PostConstant.TAG, "postVideo cover chain added mProgress = " + mProgress);
            }
        }
        if(mCurrentPostState == 1 || mCurrentPostState < 33) {
            chainList.add(new UploadVideoChain(mVideoPostManagerData, 46, this));
            if (PostConstant.DEBUG) {
                Log.i(PostConstant.TAG, "postVideo video chain added mProgress = " + mProgress);
            }
        }
        if (mCurrentPostState == 1 || mCurrentPostState < 43) {
            chainList.add(new PublishChain(mVideoPostManagerData, 2, this));
            if (PostConstant.DEBUG) {
                Log.i(PostConstant.TAG, "postVideo publish chain added mProgress = " + mProgress);
            }
        }
        // The finish stage is always appended, so the list is never empty and get(0) below always
        // has a stage.
        chainList.add(new FinishChain(mVideoPostManagerData, 0,this));
        try {
            // Each stage is linked to the one after it, and the last stage has no next. Only the
            // first stage is handled here; the stages after it run through these links.
            for(int i = 0 ; i < chainList.size() ; ++i) {
                IVLogChain chain = chainList.get(i);
                int next = i + 1;
                if (next < chainList.size()) {
                    chain.next(chainList.get(next));
                }
            }
            chainList.get(0).handle();

        } catch (Exception e) {
            if (PostConstant.DEBUG) {
                Log.e(PostConstant.TAG, "发布出错 msg = " + e.getMessage());
            }
            MToast.showToastMessage("发布出错 " + e.getMessage());
            ErrorLogInfo errorLogInfo = new ErrorLogInfo();
            errorLogInfo.type = 24;
            errorLogInfo.doReport = true;
            errorLogInfo.name = "error_mixtrue";
            errorLogInfo.msg = "发布出错是否重试：" + (isRetry == 1 ? "是" : "不是") + " exception = " + e.getMessage();
            onFail(PostErrorConstant.NO_REPORT_CODE, null, errorLogInfo, null);
        }
    }

    /**
     * 重新发布重试
     */
    public void retryPostVLog(String draftId) {
        if (PostConstant.DEBUG) {
            Log.i(PostConstant.TAG, "retryPostVlog current status = " + mCurrentPostState);
        }
        VlogReportManager.doOtherKeyReport("click_reupload", "vlog_upload_fail",
                "", "", null, null, null, "", null);
        try {
            // Data is reloaded from the database when no draft is held, when the held draft has no
            // ID, or when another draft ID is asked for. Otherwise the in-memory data and state
            // are reused.
            if (mDraftBean == null || TextUtils.isEmpty(mDraftBean.getID())
                    || (!TextUtils.isEmpty(draftId)
                    && !TextUtils.equals(mDraftBean.getID(), draftId))) {
                // reset runs before loading. If no draft is found, the manager stays cleared with
                // state 1.
                VLogDraftBean vLogDraftBean = null;
                reset();

                if (!TextUtils.isEmpty(draftId)) {
                    // A draft ID that is not numeric throws here. The catch below shows the
                    // no-data toast and returns.
                    int id = Integer.parseInt(draftId);
                    vLogDraftBean = VLogSQLiteDataManager.getInstance().query(id);
                } else {
                    vLogDraftBean = VLogSQLiteDataManager.getInstance().getLatestDraftByState();
                }
                if (vLogDraftBean == null) {
                    return;
                }
                mDraftBean = vLogDraftBean;
                // The stored state becomes the resume point, so the stages finished before the
                // failure are skipped.
                mCurrentPostState = vLogDraftBean.getPublishstate();
                mVideoCoverPath = vLogDraftBean.getCoverAtLeast();
                mVideoPostManagerData = new Gson().fromJson(vLogDraftBean.getPublishdata(), VLogPostManagerData.class);
            }
        } catch (Exception e) {
            if (PostConstant.DEBUG) {
                Log.e(PostConstant.TAG, "重新上传，从数据获取数据，解析出错 msg = " + e.getMessage());
            }
            MToast.showToastMessage(R.string.vlog_publish_retry_no_data_from_db);
            return;
        }
        if (mVideoPostManagerData == null) {
            MToast.showToastMessage(R.string.vlog_publish_retry_no_data);
            return;
        }
        // Network and login are needed only for an upload. A compose-only retry skips both checks.
        boolean onlyCompose = mVideoPostManagerData.isOnlyCompose();
        if (!onlyCompose && !NetUtils.isNetworkConnected(Application.get())) {
            MToast.showToastMessage(R.string.no_net_work_upload_video_fail_tips);
            return;
        }
        if (!UgcSdk.getInstance().getUgcSdkCallback().isLogin() && !onlyCompose) {
            if (UgcSdk.getInstance().getUgcSdkCallback() != null) {
                UgcSdk.getInstance().getUgcSdkCallback().toLogin(UgcSdk.getInstance().getContext(), 4, "");
            } else {
                MToast.showToastMessage(R.string.ugc_need_to_login_message);
            }
            return;
        }
        // The flag is set after all checks pass. It is copied into the publish data, so it is
        // saved with it and appears in every later report.
        isRetry = 1;//重试开始，后续日志为重试的日志
        mVideoPostManagerData.setIsRetry(isRetry);
        if(onlyCompose) {
            postVLogOnlyCompose(mVideoPostManagerData);
        } else {
            postVLog(mVideoPostManagerData);
        }
    }


    /**
     * 仅合成新视频
     * @param videoPostManagerData
     */
    public void postVLogOnlyCompose(final VLogPostManagerData videoPostManagerData) {
        // This path clears neither the retry flag nor the state. Callers set both first, as the
        // three-argument postVLog and retryPostVLog do.
        mVideoPostManagerData = videoPostManagerData;
        if(mVideoPostManagerData == null) {
            return;
        }
        if (PostConstant.DEBUG) {
            Log.i(PostConstant.TAG, "postVideo = " + mVideoPostManagerData.toString());
        }
        mVideoCoverPath = mVideoPostManagerData.getVideoCover();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("local_video_path", mVideoCoverPath);
            jsonObject.put("only_compose", videoPostManagerData.isOnlyCompose());
            if(mDraftBean != null && !TextUtils.isEmpty(mDraftBean.getID())) {
                jsonObject.put("draft_id", mDraftBean.getID());
            }
            jsonObject.put("publish_state", mCurrentPostState);
            jsonObject.put("retry", isRetry);
            VLogMessenger.getInstance().uploadStart(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        //首先检查数据是否合格
        if (!checkPostData(true)) {
            return;
        }
        // The base starts at 0, so a state of 19 or above keeps 0 while only the finish stage
        // runs.
        mProgress = 0;
        if (mCurrentPostState < 16) {
            mProgress = 0;
        } else if (mCurrentPostState < 19) {
            mProgress = 98;
        }

        List<IVLogChain> chainList = new ArrayList<>();

        if(mCurrentPostState == 1 || mCurrentPostState < 16) {
            // In this path the muxer has weight 98 and the move-to-local stage has weight 2. This
            // matches the base of 98 used for states 16 to 18.
            chainList.add(new MuxerVLogChain(mVideoPostManagerData, 98, this));
            if (PostConstant.DEBUG) {
                Log.i(PostConstant.TAG, "compose Video added mProgress = " + mProgress);
            }
        }
        if (mCurrentPostState == 1 || mCurrentPostState < 19) {
            chainList.add(new VideoToLocalChain(mVideoPostManagerData, 2, this));
            if (PostConstant.DEBUG) {
                Log.i(PostConstant.TAG, "move Video added mProgress = " + mProgress);
            }
        }
        chainList.add(new FinishChain(mVideoPostManagerData, 0,this));
        try {
            for(int i = 0 ; i < chainList.size() ; ++i) {
                IVLogChain chain = chainList.get(i);
                int next = i + 1;
                if (next < chainList.size()) {
                    chain.next(chainList.get(next));
                }
            }
            // FinishChain is always appended, so this list is never empty. A thrown exception is
            // handled like the full-post path, with a different message.
            chainList.get(0).handle();

        } catch (Exception e) {
            if (PostConstant.DEBUG) {
                Log.e(PostConstant.TAG, "发布出错 msg = " + e.getMessage());
            }
            MToast.showToastMessage("发布出错 " + e.getMessage());
            ErrorLogInfo errorLogInfo = new ErrorLogInfo();
            errorLogInfo.type = 24;
            errorLogInfo.doReport = true;
            errorLogInfo.name = "error_mixtrue";
            errorLogInfo.msg = "compose only 出错是否重试：" + (isRetry == 1 ? "是" : "不是") + " exception = " + e.getMessage();
            onFail(PostErrorConstant.NO_REPORT_CODE, null, errorLogInfo, null);
        }
    }

    /**
     * 打点数据
     */
    public VLogPostLoggerBean getVLogPostLoggerBean() {
        return vLogPostLoggerBean;
    }

    public void setVLogPostLoggerBean(VLogPostLoggerBean vLogPostLoggerBean) {
        this.vLogPostLoggerBean = vLogPostLoggerBean;
    }

    /**
     * Adds the value a finished stage reports to the base and sends it. With a base of 50, a value
     * of 2 gives 52.
     */
    @Override
    public void onChainFinished(int totolProgress) {
        if (PostConstant.DEBUG) {
            Log.i(PostConstant.TAG, "onChainFinished mProgress = " + mProgress + " percentage = " + totolProgress);
        }
        mProgress += totolProgress;
        notifyPostProgress(mProgress);
    }

    @Override
    public void onProgressChanged(int percentage, int currentProgress) {
        // Integer maths scales a stage's own progress into its share. With base 52, percentage 46
        // and currentProgress 50, 50*46/100=23 gives 75.
        int progress = mProgress + currentProgress * percentage / 100;
        if (PostConstant.DEBUG) {
            Log.d(PostConstant.TAG, "onProgressChanged percentage = " + percentage + " currentProgress = " + currentProgress + " holeProgress = " + progress);
        }
        notifyPostProgress(progress);
    }

    @Override
    public void onFail(String errorCode, IVLogChain chain, ErrorLogInfo errorLogInfo, PageInfo pageInfo) {
        if (PostConstant.DEBUG) {
            String chainName = chain == null ? "" : chain.getClass().getSimpleName();
            Log.e(PostConstant.TAG, "发流程失败 ： code = " + errorCode + " chain = "
                    + chainName + " errorLogInfo = " + errorLogInfo);
        }
        // The no-report code skips only the failure report. The steps below still run for every
        // failure.
        if(!TextUtils.equals(errorCode, PostErrorConstant.NO_REPORT_CODE)) {
            VLogLogHelper.failReport(errorCode, errorLogInfo, isRetry);
        }
        // Uploads are released and progress and timing are zeroed. mCurrentPostState is left as it
        // is, so the saved state marks where a retry resumes.
        UploadManager.getInstance().release();
        mProgress = 0;
        mStartUploadTime = 0;
        try {
            JSONObject obj = new JSONObject();
            // The failure type is set only for the four codes tested here. Any other code sends
            // uploadFail with an empty object.
            if(TextUtils.equals(errorCode, PostErrorConstant.PUBLISH_VIDEO_ERROR_CODE)
                    && errorLogInfo != null && 22 == errorLogInfo.type
                    && !TextUtils.isEmpty(errorLogInfo.msg)) {
                obj.put("type", "type_fail_publish");
                obj.put("msg", errorLogInfo.msg);
            } else if(TextUtils.equals(errorCode, PostErrorConstant.PRE_MUXER_VIDEO_ERROR_CODE)) {
                obj.put("type", "type_fail_compose");
            } else if (TextUtils.equals(errorCode, PostErrorConstant.PRE_UPLOAD_VIDEO_ERROR_CODE)
                    || TextUtils.equals(errorCode, PostErrorConstant.UPLOAD_COVER_ERROR_CODE)) {
                obj.put("type", "type_fail_upload");
            }
            VLogMessenger.getInstance().uploadFail(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Called last, so the record keeps the state and data as they were when the failure
        // happened.
        saveCurrent2DB();
    }

    /**
     * 存入数据库，用于重试使用*/
    private void saveCurrent2DB() {
        // Nothing is saved without both a draft and data. Failures raised before postVLog sets the
        // data are therefore not stored.
        if (mDraftBean == null || mVideoPostManagerData == null) {
            return;
        }
        if (PostConstant.DEBUG) {
            Log.i(PostConstant.TAG, "saveCurrent2DB mCurrentPostState = " + mCurrentPostState);
        }
        // The bean and the database row get the same serialized data and state. This keeps the
        // in-memory draft and the stored draft in step for a later retry.
        mDraftBean.setPublishdata(new Gson().toJson(mVideoPostManagerData));
        mDraftBean.setPublishstate(mCurrentPostState);
        ContentValues values = new ContentValues();
        values.put("publishstate", mCurrentPostState);
        values.put("publishdata", new Gson().toJson(mVideoPostManagerData));
        // A draft with an ID updates its own row, and the ID must be numeric. A draft without an
        // ID gets a new row, and the new row number is handed to UgcSdk as the draft ID.
        if (!TextUtils.isEmpty(mDraftBean.getID())) {
            int colId = Integer.parseInt(mDraftBean.getID());
            VLogSQLiteDataManager.getInstance().updateColumns(colId, values);
        } else {
            //新数据
            values.put("publishstate", mCurrentPostState);
            values.put("cover_path", mVideoCoverPath);
            long colNo = VLogSQLiteDataManager.getInstance().insertColumns(values);
            UgcSdk.getInstance().setDraftID(String.valueOf(colNo));
        }
    }

    @Override
    public void onSuccess(VideoItemData videoItemData) {
        if (PostConstant.DEBUG) {
            Log.i(PostConstant.TAG, "整体上传发布流程成功");
        }
        // Setting 43 here fires the done event only if the publish stage has not already set 43.
        onStatusChanged(43);
        notifyPostProgress(100);
        try {
            JSONObject object = new JSONObject();
            object.put("retry", isRetry);
            VLogMessenger.getInstance().uploadSuccess(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // release clears the draft if asked and resets every field. The manager is then ready for
        // a new post.
        release();
    }

    /**
     * 更新发布状态
     *
     * @param status
     */
    @Override
    public void onStatusChanged(int status) {
        if (PostConstant.DEBUG) {
            Log.d(PostConstant.TAG, "onStatusChanged status = " + status);
        }
        // The previous state is kept so that the event for state 43 fires only when the state
        // moves into 43 from another value.
        int previousState = mCurrentPostState;
        mCurrentPostState = status;
        if (mCurrentPostState == 20) {
            mStartUploadTime = System.currentTimeMillis();
        } else if (mCurrentPostState == 22) {
            mStartUploadTime = 0;
        } else if (mCurrentPostState == 32) {
            mStartUploadTime = 0;
        } else if (mCurrentPostState == 33) {
            VLogLogHelper.uploadCostReport(mStartUploadTime, isRetry);
            mStartUploadTime = 0;
        } else if (mCurrentPostState == 43 && previousState != 43) {
            // PublishChain and then onSuccess both raise 43; the done event goes out once.
            VLogEvents videoEvents = new VLogEvents();
            videoEvents.setType(1000);
            videoEvents.setObj(mVideoPostManagerData);
            EventBus.getDefault().post(videoEvents);
        }
    }

    private void notifyPostProgress(int progress) {
        // At state 41 no progress is sent, including the 100 sent in onSuccess.
        if (mCurrentPostState == 41) {
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("progress", progress);
            object.put("cover_path", mVideoCoverPath);
            VLogMessenger.getInstance().uploadProgress(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否有视频正在发布
     * @return
     */
    public boolean isPublishVideo() {
        // Returns true when data is held and the state is not one of 41, 14, 22, 18 or 32. After
        // reset the data is null, so it returns false.
        return (!(mCurrentPostState == 41 || mCurrentPostState == 14
                || mCurrentPostState == 22 || mCurrentPostState == 18
                || mCurrentPostState == 32))
                && mVideoPostManagerData != null;
    }


    public void release() {
        // mVideoPostManagerData must be set when this is called, since it is read without a null
        // check.
        if(mVideoPostManagerData.isDeleteDraft()) {
            if(mDraftBean != null && !TextUtils.isEmpty(mDraftBean.getID())) {
                String[] colId = new String[] {mDraftBean.getID()};
                VLogSQLiteDataManager.getInstance().deleteDraftData(colId);
            } else {
                // A draft without an ID falls back to the latest draft found by state, which is
                // then deleted.
                VLogDraftBean vLogDraftBean = VLogSQLiteDataManager.getInstance().getLatestDraftByState();
                if(vLogDraftBean != null && !TextUtils.isEmpty(vLogDraftBean.getID())) {
                    String[] colId = new String[]{vLogDraftBean.getID()};
                    VLogSQLiteDataManager.getInstance().deleteDraftData(colId);
                }
            }
        }
        reset();
    }

    public void reset() {
        if(PostConstant.DEBUG) {
            Log.i(PostConstant.TAG, "reset ==== ");
        }
        UploadManager.getInstance().release();
        mDraftBean = null;
        mVideoPostManagerData = null;
        mVideoCoverPath = null;
        mProgress = 0;
        // State 1 makes the next run build every stage.
        mCurrentPostState = 1;
        mStartUploadTime = 0;
        isRetry = 0;
    }

    /**
     * 校验发布数据是否完整*/
    public boolean checkPublishData(VLogDraftBean vLogDraftBean) {
        if (vLogDraftBean == null) {
            return false;
        }
        // Checks a stored draft without changing the manager. It needs a cover, data that Gson can
        // parse and, for real posts, a valid title and a login. A video path that is set must
        // point to a valid file, and the mux data must hold at least one photo item.
        if (TextUtils.isEmpty(vLogDraftBean.getCoverAtLeast())) {
            return false;
        }
        String publishData = vLogDraftBean.getPublishdata();
        if (TextUtils.isEmpty(publishData)) {
            return false;
        }
        VLogPostManagerData postManagerData = null;
        try {
            postManagerData = new Gson().fromJson(publishData, VLogPostManagerData.class);
        } catch (Exception e) {
            return false;
        }
        if (postManagerData == null) {
            return false;
        }
        // The title toast is the only message this check shows. Every other failed rule just
        // returns false.
        if (!postManagerData.isOnlyCompose()) {
            //标题长度为 6-18
            String title = vLogDraftBean.getTitle();
            float publishVideoTitleLen = TextUtils.isEmpty(title) ? 0 : getSBCLength(title);
            if (TextUtils.isEmpty(title) || Float.compare(publishVideoTitleLen, 6) < 0
                    || Float.compare(publishVideoTitleLen, 18) > 0) {
                MToast.showToastMessage(R.string.vlog_publish_no_title);
                return false;
            }
            if (!UgcSdk.getInstance().getUgcSdkCallback().isLogin()) {
                return false;
            }
        }
        if (!StringUtils.isNull(postManagerData.getVideoPath()) && !FileUtils.checkFileValid(postManagerData.getVideoPath())) {
            return false;
        }
        if (postManagerData.getVideoMuxerData() == null ||
                ListUtils.isEmpty(postManagerData.getVideoMuxerData().getPhotoDataList())) {
            return false;
        }
        return true;
    }

    /**
     * 获取草稿回传数据*/
    public String getShowBackData(VLogDraftBean vLogDraftBean, String origin) {
        if (vLogDraftBean == null) {
            return "";
        }
        String cover = vLogDraftBean.getCoverAtLeast();
        String id = vLogDraftBean.getID();
        String publishdata = vLogDraftBean.getPublishdata();
        VLogPostManagerData postManagerData = null;
        try {
            postManagerData = new Gson().fromJson(publishdata, VLogPostManagerData.class);
        } catch (Exception e) {

        }
        // An empty string means the draft cannot be shown back. This happens when the cover, ID or
        // data is missing, or when the data fails to parse.
        if (TextUtils.isEmpty(cover) || TextUtils.isEmpty(id) || TextUtils.isEmpty(publishdata) || postManagerData == null) {
            return "";
        }
        JSONObject jsonObject = null;
        try {
            boolean onlyCompose = postManagerData != null && postManagerData.isOnlyCompose();
            // The draft fields are merged into the caller's JSON. If origin cannot be parsed, the
            // exception is caught, jsonObject stays null and an empty string is returned.
            jsonObject = new JSONObject(origin);
            jsonObject.put("local_video_path", cover);
            jsonObject.put("draft_id", id);
            jsonObject.put("only_compose", onlyCompose);
            jsonObject.put("publish_state", vLogDraftBean.getPublishstate());
        } catch (Exception e) {

        }
        if (jsonObject == null) {
            return "";
        }
        return jsonObject.toString();
    }

    private boolean checkPostData(boolean onlyCompose) {
        if (mVideoPostManagerData == null) {
            return false;
        }
        // Each rejected rule except the final state check goes through onFail, which also saves
        // the current data and state to the draft.
        if (!onlyCompose && !UgcSdk.getInstance().getUgcSdkCallback().isLogin()) {
            MToast.showToastMessage(R.string.ugc_need_to_login_message);
            ErrorLogInfo errorLogInfo = new ErrorLogInfo();
            errorLogInfo.type = 24;
            errorLogInfo.doReport = true;
            errorLogInfo.name = "error_mixtrue";
            errorLogInfo.msg = "发布未登录";
            onFail(PostErrorConstant.NO_REPORT_CODE, null, errorLogInfo, null);
            return false;
        }
        // The title here comes from the publish data. checkPublishData reads the draft's own
        // title.
        String title = mVideoPostManagerData.getTitle();
        float publishVideoTitleLen = TextUtils.isEmpty(title) ? 0 : getSBCLength(title);
        // Titles for real posts must be 6 to 18 units, as the publish screen and checkPublishData
        // require, e.g. 12 ASCII characters is 6.0. Compose-only skips this check.
        if (!onlyCompose && (TextUtils.isEmpty(title) || Float.compare(publishVideoTitleLen, 6) < 0
                || Float.compare(publishVideoTitleLen, 18) > 0)) {
            ErrorLogInfo errorLogInfo = new ErrorLogInfo();
            errorLogInfo.type = 24;
            errorLogInfo.doReport = true;
            errorLogInfo.name = "error_mixtrue";
            errorLogInfo.msg = "视频标题不符合规范 tile=" + title + " || 是否重试：" + (isRetry == 1 ? "是" : "不是") + " || from: " + mVideoPostManagerData.getFrom() + " || draft= " + (mDraftBean == null ? "null" : ("title: " + mDraftBean.getTitle()));
            onFail(PostErrorConstant.NO_REPORT_CODE, null, errorLogInfo, null);
            return false;
        }
        // The file check applies only when a video path is set. An empty path goes on to the mux
        // data check below.
        if (!StringUtils.isNull(mVideoPostManagerData.getVideoPath()) &&
                !FileUtils.checkFileValid(mVideoPostManagerData.getVideoPath())) {
            ErrorLogInfo errorLogInfo = new ErrorLogInfo();
            errorLogInfo.type = 24;
            errorLogInfo.doReport = true;
            errorLogInfo.name = "error_mixtrue";
            errorLogInfo.msg = "发布视频 ：视频文件不存在 VideoPath：" + mVideoPostManagerData.getVideoPath() + "是否重试：" + (isRetry == 1 ? "是" : "不是");
            onFail(PostErrorConstant.NO_REPORT_CODE, null, errorLogInfo, null);
            return false;
        }

        // Without a video path, the photo list in the mux data is the source, so it must not be
        // empty. Mux data must be present in every case.
        if (mVideoPostManagerData == null || mVideoPostManagerData.getVideoMuxerData() == null
                || (StringUtils.isNull(mVideoPostManagerData.getVideoPath()) && ListUtils.isEmpty(mVideoPostManagerData.getVideoMuxerData().getPhotoDataList()))) {

            StringBuilder sb = new StringBuilder();
            if (mVideoPostManagerData == null) {
                sb.append("mVideoPostManagerData == null");
            } else if (StringUtils.isNull(mVideoPostManagerData.getVideoPath())) {
                sb.append("mVideoPostManagerData.getVideoPath() 为空");
            } else if (mVideoPostManagerData.getVideoMuxerData() == null) {
                sb.append("mVideoPostManagerData.getVideoMuxerData() == null");
            }
            ErrorLogInfo errorLogInfo = new ErrorLogInfo();
            errorLogInfo.type = 24;
            errorLogInfo.doReport = true;
            errorLogInfo.name = "error_mixtrue";
            errorLogInfo.msg = "发布 retry 数据丢失：" + sb.toString();
            onFail(PostErrorConstant.NO_REPORT_CODE, null, errorLogInfo, null);
            return false;
        }

        // The cover falls back in order: the data's own cover if its file is valid, then the saved
        // cover path, then the first mux item if it is not a video. If all three fail, the cover
        // stays null.
        if (!FileUtils.checkFileValid(mVideoPostManagerData.getVideoCover())) {
            mVideoPostManagerData.setVideoCover(null);
        }

        if (StringUtils.isNull(mVideoPostManagerData.getVideoCover()) && FileUtils.checkFileValid(mVideoCoverPath)) {
            mVideoPostManagerData.setVideoCover(mVideoCoverPath);
        }

        if (StringUtils.isNull(mVideoPostManagerData.getVideoCover()) && mVideoPostManagerData.getVideoMuxerData() != null
                && !ListUtils.isEmpty(mVideoPostManagerData.getVideoMuxerData().getPhotoDataList())) {
            String photo = ((MultiMediaData) mVideoPostManagerData.getVideoMuxerData().getPhotoDataList().get(0)).path;
            if (!FileUtils.isVideo(photo)) {
                mVideoPostManagerData.setVideoCover(photo);
            }
        }
        // 处理中的状态不能重复发布
        return (mCurrentPostState != 13 && mCurrentPostState != 31
                && mCurrentPostState != 21 && mCurrentPostState != 40
                && mCurrentPostState != 12 && mCurrentPostState != 20
                && mCurrentPostState != 30);
    }


    /**
     * Counts each half-width character as 0.5 and every other character as 1. For example, "abc中文"
     * gives 2 + 3/2 = 3.5. A title of 12 Latin letters scores 6.0, the lowest length allowed.
     */
    public static float getSBCLength(String input) {
        int hankaku = 0;
        int zenkaku = 0;
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (isDbcCase(c)) {
                hankaku++;
            } else {
                zenkaku++;
            }
        }
        return zenkaku + (hankaku * 1.0f / 2);
    }

    public static boolean isDbcCase(char c) {
        // Code units 32 through 127, and 65377 through 65439, count as half-width. Every other
        // char counts as full-width.
        if (c >= 32 && c <= 127) {
            return true;
        }
        if (c >= 65377 && c <= 65439) {
            return true;
        }
        return false;
    }
}
