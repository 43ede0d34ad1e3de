/*
 * Keeps, as a process-wide singleton, the state of the video draft being edited and stores it
 * through VLogSQLiteDataManager under the draft id held by UgcSdk. Callers fill the shared
 * DraftSaveBean with edit fields, publish fields and toast options. generateVLogDraftBean then
 * merges these into the current VLogDraftBean, which starts as a clone of the bean loaded from the
 * database. generateAndSaveVLogDraftBean writes that bean when it differs from the last saved
 * copy, and stores a new draft id when none was set. Three beans are kept: as loaded, as merged,
 * and as last saved; the async variants run the same work on the io scheduler.
 */
package com.baidu.ugc.utils;

import android.text.TextUtils;

import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.ar.duar.FilterItem;
import com.baidu.ugc.database.VLogSQLiteDataManager;
import com.baidu.ugc.drafs.model.VLogDraftBean;
import com.baidu.ugc.editvideo.data.MultiMediaData;
import com.baidu.ugc.editvideo.player.AudioPlayData;
import com.baidu.ugc.editvideo.subtitle.SubTitleConfig;
import com.baidu.ugc.editvideo.subtitle.SubTitleUnit;
import com.baidu.ugc.post.data.VLogPostManagerData;
import com.baidu.ugc.provided.MToast;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class DraftBoxManager {
    public interface Callback{
        void callback();
    }

    /**
     * Created lazily by getInstance; release clears it so the next getInstance starts with an
     * empty DraftSaveBean and no loaded beans.
     */
    private static DraftBoxManager mInstance;

    /**
     * Set only by queryVLogDraftBean; isEditSame compares against it, so it must not be changed by
     * merging.
     */
    private VLogDraftBean mOriginalVLogDraftBean = null;
    /**
     * Built by generateVLogDraftBean and changed in place on later calls; saveVLogDraftBean writes
     * this one.
     */
    private VLogDraftBean mCurrentVLogDraftBean = null;
    /**
     * Clone taken after each save; generateAndSaveVLogDraftBean compares against it to skip
     * rewriting an unchanged draft.
     */
    private VLogDraftBean mDraftVLogDraftBean = null;
    /**
     * The edit and publish parts start null, and nothing from a null part is merged until a caller
     * sets it.
     */
    private DraftSaveBean mDraftSaveBean = new DraftSaveBean();

    public static class DraftSaveBean{
        public DraftEditSaveBean mDraftEditSaveBean;
        public DraftPublishBean mDraftPublishBean;
        public DraftExtraBean mDraftExtraBean = new DraftExtraBean();

    }
    public static class DraftExtraBean{
        public Callback mCallback;
        /**
         * Defaults to true, so every generateAndSaveVLogDraftBean call shows the saved toast
         * unless a caller turns it off.
         */
        public boolean isShowToast = true;
    }

    public static class DraftEditSaveBean{
        private Gson mGson = new Gson();
        public List<MultiMediaData> mMultiMediaDatas;
        public String mMediaTrackConfig;
        public List<SubTitleUnit> mAiSubtitleList;
        public List<SubTitleUnit> mEditeSubtitleList;
        public SubTitleConfig mSubTitleConfig;
        public List<FilterItem> mFilterItemList;
        public List<AudioPlayData> mAudioPlayDatas;

        public String mDefaultCoverPath;
        public boolean isAllSelected = false;
        public boolean isVideoIsMuted = false;
        public boolean isAudioMuted = false;
        public boolean isDragHandle = false;
        public boolean isMoveAudio = false;

        public long mDuration = 0;
        public String mModeId;
        public String mFromWhere;
        public String mAlbumType;
        public String mSource;
        public String mVid;
        public String mOrientation;

        /**
         * Writes into the given bean, or into a new one when null, and returns it. Some fields are
         * always overwritten while others are written only when present.
         */
        public VLogDraftBean generateVLogDraftBean(VLogDraftBean logDraftBean){
            if(logDraftBean == null){
                logDraftBean = new VLogDraftBean();
            }

            //字幕
            List<SubTitleUnit> mAiSubtitleList = this.mAiSubtitleList;
            List<SubTitleUnit> mEditeSubtitleList = this.mEditeSubtitleList;
            JSONObject ai = new JSONObject();
            // Both lists are stored when either one has items; otherwise "{}" is stored, replacing
            // any subtitle data the bean already had.
            if((mAiSubtitleList != null && mAiSubtitleList.size() != 0) || (mEditeSubtitleList != null && mEditeSubtitleList.size() != 0)){
                try {
                    ai.put("aiSubtitleList", mGson.toJson(mAiSubtitleList));
                    ai.put("editeSubtitleList",mGson.toJson(mEditeSubtitleList));
                } catch (Exception e) {

                }
            }
            logDraftBean.setSubtitledata(ai.toString());

            // The filter tab is always written, as "all" when isAllSelected is set and "sub"
            // otherwise.
            String selectTab = isAllSelected ? "all" : "sub";
            //filter
            logDraftBean.setFilterTab(selectTab);

            //subtitleConfig
            SubTitleConfig subTitleConfig = this.mSubTitleConfig;
            // The subtitle config and media list are written only when present, so a bean cloned
            // from the database keeps its stored values when these are null or empty.
            if(subTitleConfig != null){
                logDraftBean.setSubtitleConfig(mGson.toJson(subTitleConfig));
            }

            //素材
            List<MultiMediaData> multiMediaDatas = this.mMultiMediaDatas;
            if(multiMediaDatas != null && multiMediaDatas.size() != 0){
                logDraftBean.setMultimediadata(mGson.toJson(multiMediaDatas));
            }

            ////editConfigData
            boolean isVideoIsMuted = this.isVideoIsMuted;
            String mediaTrackConfig = this.mMediaTrackConfig;
            List<FilterItem> filterItemList = this.mFilterItemList;
            JSONObject editConfigObj = new JSONObject();
            // Edit config is stored when there is a track config, a mute, or any filter; with none
            // of these it becomes "{}".
            if(!TextUtils.isEmpty(mediaTrackConfig) ||  isVideoIsMuted || (filterItemList != null && filterItemList.size() != 0)){
                try {
                    editConfigObj.put("mediaTrackConfig", mediaTrackConfig);
                    editConfigObj.put("isVideoIsMuted", isVideoIsMuted);
                    editConfigObj.put("filterItemList", mGson.toJson(filterItemList));
                } catch (Exception e) {

                }
            }
            logDraftBean.setEditConfig(editConfigObj.toString());

            //audiodata
            List<AudioPlayData> audioPlayDatas = this.mAudioPlayDatas;
            boolean isAudioMuted = this.isAudioMuted;
            boolean isDragHandle = this.isDragHandle;
            boolean isMoveAudio = this.isMoveAudio;
            JSONObject musicData = new JSONObject();
            // Music data needs a non-empty audio list; without one the three audio flags are
            // dropped and "{}" is stored.
            if(audioPlayDatas != null && audioPlayDatas.size() != 0){
                try {
                    musicData.put("audioPlayDatas", mGson.toJson(audioPlayDatas));
                    musicData.put("isAudioMuted", isAudioMuted);
                    musicData.put("isDragHandle", isDragHandle);
                    musicData.put("isMoveAudio", isMoveAudio);
                } catch (Exception e) {

                }
            }
            logDraftBean.setMusicData(musicData.toString());

            // Always written, so an unset duration overwrites a stored one with 0.
            logDraftBean.setDuration(mDuration);

            // The default cover path is written only when non-empty, so a stored cover path
            // survives an empty value here.
            if(!TextUtils.isEmpty(mDefaultCoverPath)){
                logDraftBean.setDefaultCoverPath(mDefaultCoverPath);
            }
            logDraftBean.setModelData(mModeId);
            JSONObject mInfoObj = new JSONObject();
            // JSONObject.put with a null value removes the key, so unset fields are simply absent
            // from the redundancy JSON.
            try {
                mInfoObj.put("fromWhere", mFromWhere);
                mInfoObj.put("albumType", mAlbumType);
                mInfoObj.put("source", mSource);
                mInfoObj.put("vid", mVid);
                mInfoObj.put("orientation", mOrientation);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            logDraftBean.setRedundancy(mInfoObj.toString());

            return logDraftBean;
        }
    }

    public static class DraftPublishBean{
        private Gson mGson = new Gson();
        public VLogPostManagerData mPublishData;
        public String mTitle;
        public String mTopicID;
        public String mTopicName;
        public String mUserID;
        public String mCoverPath;
        public boolean isOrigin;
        public VLogDraftBean generateVLogDraftBean(VLogDraftBean logDraftBean){
            if(logDraftBean == null){
                logDraftBean = new VLogDraftBean();
            }

            // Nulls become empty strings, so these four fields are always overwritten, unlike the
            // cover path below.
            logDraftBean.setTitle(mTitle == null ? "" : mTitle);
            logDraftBean.setUserID(mUserID == null ? "" : mUserID);
            logDraftBean.setTopicId(mTopicID == null ? "" : mTopicID);
            logDraftBean.setTopicName(mTopicName == null ? "" : mTopicName);
            if(!TextUtils.isEmpty(mCoverPath)){
                logDraftBean.setCoverPath(mCoverPath);
            }

            // setOrigin changes the shared mPublishData object itself before it is serialized into
            // the bean.
            if(mPublishData != null){
                mPublishData.setOrigin(isOrigin);
                logDraftBean.setPublishdata(mGson.toJson(mPublishData));
            }
            return logDraftBean;
        }
    }

    private DraftBoxManager() {
    }

    /**
     * The instance is built once under the class lock; later calls return the same object until
     * release.
     */
    public static DraftBoxManager getInstance(){
        if (mInstance == null) {
            synchronized (DraftBoxManager.class) {
                if (mInstance == null) {
                    mInstance = new DraftBoxManager();
                }
            }
        }

        return mInstance;
    }

    public static void release(){
        mInstance = null;
    }

    public DraftSaveBean getDraftSaveBean() {
        return mDraftSaveBean;
    }

    /**
     * An empty draft id resets the original bean to null. Otherwise the id is parsed as an int,
     * where a non-numeric id throws NumberFormatException, and that row is loaded.
     */
    public VLogDraftBean queryVLogDraftBean(){
        if(TextUtils.isEmpty(UgcSdk.getInstance().getDraftID())){
            mOriginalVLogDraftBean = null;
        }else{
            mOriginalVLogDraftBean = VLogSQLiteDataManager.getInstance().query(Integer.parseInt(UgcSdk.getInstance().getDraftID()));
        }
        return mOriginalVLogDraftBean;
    }
    /**
     * Preference order is merged, then loaded, then a fresh database query, so the database is
     * read only when neither bean is held.
     */
    public VLogDraftBean getCurrentVLogDraftBean(){

        if(mCurrentVLogDraftBean != null){
            return mCurrentVLogDraftBean;
        }

        if(mOriginalVLogDraftBean != null){
            return mOriginalVLogDraftBean;
        }

        return queryVLogDraftBean();
    }

    /**
     * Without a current bean a copy of the original is filled, so the original stays as it was
     * loaded for isEditSame. Edit data is applied before publish data. The method always returns
     * true.
     */
    public boolean generateVLogDraftBean(){
        VLogDraftBean logDraftBean = null;
        if(mCurrentVLogDraftBean == null && mOriginalVLogDraftBean != null){
            logDraftBean = mOriginalVLogDraftBean.clone();
        }else{
            // With neither bean a new empty one is used. An existing current bean is filled in
            // place, so fields skipped by the merge keep values from earlier calls.
            logDraftBean = mCurrentVLogDraftBean == null ? new VLogDraftBean() : mCurrentVLogDraftBean;
        }
        logDraftBean = checkChangeOrSaveDraftEditData(logDraftBean, mDraftSaveBean.mDraftEditSaveBean);
        logDraftBean = checkChangeOrSaveDraftPublishData(logDraftBean,  mDraftSaveBean.mDraftPublishBean);
        mCurrentVLogDraftBean = logDraftBean;
        return true;
    }

    /**
     * False when either bean is missing, so a draft that was never loaded or never generated
     * always counts as changed.
     */
    public boolean isEditSame(){
        if(mCurrentVLogDraftBean != null && mOriginalVLogDraftBean != null){
            return mCurrentVLogDraftBean.editEquals(mOriginalVLogDraftBean);
        }
        return false;
    }

    private  void saveVLogDraftBean(boolean isShowTip){
        if(mCurrentVLogDraftBean == null){
            return;
        }

        // With a tip the publish state becomes 0. Without one it becomes -1 only when the edits
        // differ from the loaded draft; otherwise the stored state stays.
        if(isShowTip){
            mCurrentVLogDraftBean.setPublishstate(0);
        } else if(!isEditSame()){
            mCurrentVLogDraftBean.setPublishstate(-1);
        }

        // An existing id updates that row. Without one, -1 asks the data manager to add the draft,
        // and the id it returns becomes the UgcSdk draft id for later saves.
        if(!TextUtils.isEmpty(UgcSdk.getInstance().getDraftID())){
            VLogSQLiteDataManager.getInstance().addOrUpdateDraftData(Integer.parseInt(UgcSdk.getInstance().getDraftID()),mCurrentVLogDraftBean);
        }else{
            long id =  VLogSQLiteDataManager.getInstance().addOrUpdateDraftData(-1, mCurrentVLogDraftBean);
            UgcSdk.getInstance().setDraftID(String.valueOf(id));
        }
        mCurrentVLogDraftBean.setID(UgcSdk.getInstance().getDraftID());
        // The clone records what was written, so later comparisons are not affected by in-place
        // changes to the current bean.
        mDraftVLogDraftBean = mCurrentVLogDraftBean.clone();

        if(UgcSdk.DEBUG){
            LogUtils.e("dev_log","草稿id:" + UgcSdk.getInstance().getDraftID() + "mDraftVLogDraftBean:" + mDraftVLogDraftBean + "mCurrentVLogDraftBean" + mCurrentVLogDraftBean);
        }
    }

    public void generateAndSaveVLogDraftBean(boolean isShowTip){
        generateVLogDraftBean();

        // The save runs on the first call or after any change. Two calls with no edits in between
        // write once, because the second finds the current bean equal to the saved clone.
        if(mDraftVLogDraftBean == null || !mCurrentVLogDraftBean.equals(mDraftVLogDraftBean)){
            saveVLogDraftBean(isShowTip);
        }

        // show the toast on the main thread
        Observable.just(Boolean.valueOf(mDraftSaveBean.mDraftExtraBean.isShowToast))
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(new Action1<Boolean>() {
                      @Override
                      public void call(Boolean aBoolean) {
                          if(aBoolean){
                              MToast.showToastMessage("已成功保存至个人中心-草稿箱");
                          }
                      }
                  });
    }

    public void asynGenerateAndSaveVLogDraftBean(){
        // Works on the static instance current at call time with isShowTip false, and the empty
        // error action drops any exception from the save.
        Observable.just(mInstance)
                  .subscribeOn(Schedulers.io())
                  .observeOn(Schedulers.io())
                  .subscribe(new Action1<DraftBoxManager>() {
                      @Override
                      public void call(DraftBoxManager draftBoxManager) {
                          draftBoxManager.generateAndSaveVLogDraftBean(false);
                      }
                  }, new Action1<Throwable>() {
                      @Override
                      public void call(Throwable throwable) {

                      }
                  });
    }

    public void asynGenerateVLogDraftBean(){
        // Only merges into the current bean on an io thread; nothing is written, and errors are
        // dropped.
        Observable.just(mInstance)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Action1<DraftBoxManager>() {
                    @Override
                    public void call(DraftBoxManager draftBoxManager) {
                        draftBoxManager.generateVLogDraftBean();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    /**
     * A null publish part leaves the bean as it is; otherwise the publish fields are written over
     * it.
     */
    private VLogDraftBean checkChangeOrSaveDraftPublishData(VLogDraftBean logDraftBean, DraftPublishBean draftPublishBean){
        if(draftPublishBean == null){
            return logDraftBean;
        }

        return  draftPublishBean.generateVLogDraftBean(logDraftBean);
    }

    /**
     * A null edit part leaves the bean as it is, so the previous values stay.
     */
    private VLogDraftBean checkChangeOrSaveDraftEditData(VLogDraftBean logDraftBean, DraftEditSaveBean draftEditSaveBean){
        if(draftEditSaveBean == null){
            return logDraftBean;
        }

        return draftEditSaveBean.generateVLogDraftBean(logDraftBean);
    }
}
