/*
 * Keeps one shared instance that gathers automatically recognised subtitles for a sequence of
 * media clips, combines them with subtitles the user has edited, and pushes the result to a
 * VlogEditManager preview. getSubtitle or getDiffSubtitle first gives each clip its start position
 * on the joined timeline and shows a loading dialog. It then starts one SubtitleExtractManager,
 * which calls back onSuccess or onFail; each success shifts the units onto the timeline and either
 * starts the next clip or merges and reports through SubtitleCallBack. Most methods do nothing
 * until setVLogManager and setIEffectProcessor have been called, and setGLMediaPreviewView builds
 * the default SubTitleConfig.
 */
package com.baidu.ugc.editvideo.editsubtitle;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.ugc.R;
import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.editvideo.data.MultiMediaData;
import com.baidu.ugc.editvideo.editsubtitle.textvideo.SubtitleExtractManager;
import com.baidu.ugc.editvideo.record.preview.GLMediaPreviewView;
import com.baidu.ugc.editvideo.record.processor.AEffectProcessor;
import com.baidu.ugc.editvideo.record.processor.IEffectProcessor;
import com.baidu.ugc.editvideo.record.source.multimedia.VlogEditManager;
import com.baidu.ugc.editvideo.subtitle.SubTitleConfig;
import com.baidu.ugc.editvideo.subtitle.SubTitleUnit;
import com.baidu.ugc.provided.MToast;
import com.baidu.ugc.ui.activity.BaseActivity;
import com.baidu.ugc.ui.dialog.SchemaLoadingDialog;
import com.baidu.ugc.utils.ListUtils;
import com.baidu.ugc.utils.ResourceReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 字幕管理类
 */
public class SubtitleHelper implements SubtitleExtractManager.SubtitleExtractCallBack {

    /**
     * Used for the loading dialog and for each SubtitleExtractManager; the first getInstance call
     * sets it, setContext replaces it and onDestroy sets it to null.
     */
    private Context mContext;
    private SchemaLoadingDialog mDialog;
    private VlogEditManager mVlogEditManager;
    private SubtitleCallBack mSubtitleCallBack;
    private List<MultiMediaData> mPlayDataList;
    private List<IEffectProcessor> mIEffectProcessor;
    /**
     * Units from recognition, already shifted onto the joined timeline by onSuccess.
     */
    private List<SubTitleUnit> mAiSubtitleList = new ArrayList<>();
    /**
     * Units the user has added or edited; in a merge they win over any AI unit whose time range
     * overlaps theirs.
     */
    private List<SubTitleUnit>  mEditeSubtitleList = new ArrayList<>();
    /**
     * Result of merageSubtitleList, which is what the preview shows and getSubtitleList returns;
     * it may be the same object as one of the two source lists.
     */
    private List<SubTitleUnit>  mMergeSubtitleList = new ArrayList<>();
    /**
     * Cleared before each new manager is added, so it holds at most the manager for the current
     * clip, which a dialog cancel or onDestroy cancels.
     */
    private List<SubtitleExtractManager>  mSubtitleExtractManagerList = new ArrayList<>();
    private static SubtitleHelper  sInstance;

    private GLMediaPreviewView mVideoView;
    private SubTitleConfig mSubTitleConfig;
    /**
     * Number of clips whose recognition came back; onSuccess compares it with mVideoTypeCount to
     * decide whether extraction is finished.
     */
    private int mSuccessCount = 0;

    /**
     * Makes changeEffect notify the effect processors only once, until onDestroy resets it.
     */
    private boolean isSetEffect = false;
    /**
     * Set when setOneSubtitle or onSuccess changes the subtitles, and cleared by resetSubtitle and
     * onDestroy.
     */
    private boolean isChangeSubtitle = false;
    private boolean isNeedEng = false;
    /**
     * 标识提取第几个视频的index
     */
    private int mExtractIndex = 0;
    /**
     * 标识视频个数
     */
    private int mVideoTypeCount = 0;

    private SubtitleHelper(Context context) {
        mContext = context;
    }

    /**
     * Only the first call's context is kept; later calls ignore their argument, so a new screen
     * must call setContext.
     */
    public static SubtitleHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (SubtitleHelper.class) {
                if (sInstance == null) {
                    sInstance = new SubtitleHelper(context);
                }
            }
        }
        return sInstance;
    }

    public void setSubtitleCallBack(SubtitleCallBack subtitleCallBack) {
        mSubtitleCallBack = subtitleCallBack;
    }

    public void setVLogManager(VlogEditManager vlogEditManager) {
        // A null manager is ignored and the previous one stays in use.
        if (vlogEditManager == null) {
            return;
        }
        mVlogEditManager =vlogEditManager;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * @param view 设置播放器view，并初始化字幕配置
     */
    public void setGLMediaPreviewView(GLMediaPreviewView view) {
        mVideoView = view;
        // The config is built only once, so the video size comes from the layout params of the
        // first view passed in; later views reuse it until onDestroy clears it.
        if (mSubTitleConfig == null) {
            mSubTitleConfig = new SubTitleConfig();
            ViewGroup.LayoutParams params = mVideoView.getLayoutParams();
            mSubTitleConfig.mVideoWidth = params.width;
            mSubTitleConfig.mVideoHeight = params.height;
            mSubTitleConfig.mDefaultChsTextColor = ResourceReader.getColor(R.color.white);
            mSubTitleConfig.mDefaultEngTextColor = ResourceReader.getColor(R.color.white);
            mSubTitleConfig.maxEngLineNum = UgcSdk.getInstance().getStartData().subtitleRowsMax;
            mSubTitleConfig.maxChineseLineNum = UgcSdk.getInstance().getStartData().subtitleRowsMax;
            mSubTitleConfig.mShadowColor = ResourceReader.getColor(R.color.black_40);
            mSubTitleConfig.mIsNeedEng = false;
            mSubTitleConfig.isHorizontal = true;
            mSubTitleConfig.mBottomPadding = ResourceReader.getDimensionPixelOffset(R.dimen.ds6);
            mSubTitleConfig.mDefaultChsTextSize = ResourceReader.getDimensionPixelOffset(R.dimen.fontsize28);
            mSubTitleConfig.mDefaultEngTextSize = ResourceReader.getDimensionPixelOffset(R.dimen.fontsize20);
            mSubTitleConfig.mLinePadding = ResourceReader.getDimensionPixelOffset(R.dimen.ds2);
            mSubTitleConfig.gravity = 1;
            mSubTitleConfig.mMinLeftPadding = ResourceReader.getDimensionPixelOffset(R.dimen.ds8);
            mSubTitleConfig.mMinRightPadding = ResourceReader.getDimensionPixelOffset(R.dimen.ds8);
        }
        // The config only reaches the manager here or in setSubTitleConfig and setNeedEng;
        // setVLogManager does not push it.
        if (null != mVlogEditManager) {
            mVlogEditManager.setSubtitleConfig(mSubTitleConfig);
        }
    }

    /**
     * 添加一条字幕
     * @param unit
     */
    public void setOneSubtitle(SubTitleUnit unit) {
        // Without a manager and a processor list the unit is not stored at all, not just left off
        // the preview.
        if (mVlogEditManager == null) {
            return;
        }
        if (mIEffectProcessor == null) {
            return;
        }
        // The unit moves from the AI list to the edited list, where it takes the place of the
        // unit it was copied from, so it never appears twice.
        isChangeSubtitle = true;
        if (mAiSubtitleList.contains(unit)) {
            mAiSubtitleList.remove(unit);
        }

        // indexOf and contains use SubTitleUnit equality, so an edited unit equal to one already
        // in the list replaces it in place instead of being added again.
        int index = mEditeSubtitleList.indexOf(unit);
        if (index < 0) {
            mEditeSubtitleList.add(unit);
        } else {
            mEditeSubtitleList.set(index, unit);
        }

        // If the AI list is empty, the merge returns mEditeSubtitleList itself, so later edits to
        // that list also change the merged list.
        mMergeSubtitleList = merageSubtitleList(mAiSubtitleList, mEditeSubtitleList);

        mVlogEditManager.setSubtitle(mMergeSubtitleList);
        changeEffect();
    }

    public SubTitleConfig getSubTitleConfig() {
        return mSubTitleConfig;
    }

    public void setSubTitleConfig(SubTitleConfig subTitleConfig) {
        if (subTitleConfig == null) {
            return;
        }
        mSubTitleConfig = subTitleConfig;
        if (null != mVlogEditManager) {
            mVlogEditManager.setSubtitleConfig(mSubTitleConfig);
        }
    }

    /**
     * Offsets add up the trimmed length of each earlier entry: A with start 1000 and end 4000 gets
     * offset 0, so B gets 3000; if B has start 0 and end 2000, C gets 5000.
     */
    public void getSubtitle(List<MultiMediaData> playDataList) {
        if (ListUtils.isEmpty(playDataList)) {
            return;
        }
        mPlayDataList = playDataList;
        mSuccessCount = 0;
        mExtractIndex = 0;
        mVideoTypeCount = 0;
        showDialog();
        for (int i = 0; i < mPlayDataList.size(); i++) {
            MultiMediaData mediaData = mPlayDataList.get(i);
            if (i == 0) {
                mediaData.offset = 0;
            } else {
                MultiMediaData preData = mPlayDataList.get(i - 1);
                mediaData.offset = (preData.end - preData.start + preData.offset);
            }
            if (1 == mPlayDataList.get(i).type) {
                mVideoTypeCount++;
            }
        }
        // Extraction runs in the background and reports through onSuccess or onFail; the preview
        // is cleared at once, which requires mVlogEditManager to be set.
        extractNextVideo();
        mVlogEditManager.setSubtitle(new ArrayList<>());
    }

    /**
     * Does the same work as getSubtitle but leaves the subtitles the preview is showing in place
     * while extraction runs.
     */
    public void getDiffSubtitle(List<MultiMediaData> playDataList) {
        if (ListUtils.isEmpty(playDataList)) {
            return;
        }
        mPlayDataList = playDataList;
        mSuccessCount = 0;
        mExtractIndex = 0;
        mVideoTypeCount = 0;
        showDialog();
        for (int i = 0; i < mPlayDataList.size(); i++) {
            MultiMediaData mediaData = mPlayDataList.get(i);
            if (i == 0) {
                mediaData.offset = 0;
            } else {
                MultiMediaData preData = mPlayDataList.get(i - 1);
                mediaData.offset = (preData.end - preData.start + preData.offset);
            }
            if (1 == mediaData.type) {
                mVideoTypeCount++;
            }
        }
        extractNextVideo();
    }

    /**
     * 合并ai字幕与用户编辑的字幕
     * @param list1 ai字幕
     * @param list2 用户编辑字幕
     * @return
     */
    private List<SubTitleUnit> merageSubtitleList(List<SubTitleUnit> list1, List<SubTitleUnit> list2) {
        // Either list may be returned as is, not copied.
        if (ListUtils.isEmpty(list1)) {
            return list2;
        }

        if (ListUtils.isEmpty(list2)) {
            return list1;
        }
        List<SubTitleUnit> resultList = new ArrayList<>();
        // An AI subtitle is kept only when it lies apart from every edited one: it ends before
        // that one starts or starts after it ends.
        for (int j = 0; j < list1.size(); j++) {
            // Example: AI 0–2000 against edited 1500–3000 has 2000 > 1500 and 0 < 3000, so it is
            // dropped; AI 3000–4000 has start 3000 >= 3000, so it is kept, because ranges that
            // only touch count as apart.
            boolean apart = true;
            for (int i = 0; i < list2.size(); i++) {
                long startTime = list1.get(j).startTime;
                long endTime = list1.get(j).endTime;
                apart &= endTime <= list2.get(i).startTime || startTime >= list2.get(i).endTime;
            }
            if (apart && !resultList.contains(list1.get(j))) {
                resultList.add(list1.get(j));
            }
        }
        // Edited units are appended after the kept AI units, so the result is not ordered by time.
        resultList.addAll(list2);
        return resultList;
    }


    public void showSubtitle() {
        // Requires mVlogEditManager to be set, because start() is called without a check.
        resetSubtitle();
        mVlogEditManager.start();
    }

    public void resetSubtitle() {
        if (mVlogEditManager == null) {
            return;
        }
        // Brings back the merged list after hideSutitle, which only cleared the preview.
        mVlogEditManager.setSubtitle(mMergeSubtitleList);
        isChangeSubtitle =  false;
        changeEffect();
    }

    public void hideSutitle() {
        if (mVlogEditManager == null || mVideoView == null) {
            return;
        }

        // Only the preview is emptied; the stored lists remain, so resetSubtitle can restore them.
        mVlogEditManager.setSubtitle(new ArrayList<SubTitleUnit>());
    }

    /**
     * Requires both the config and the manager to be set; effects are refreshed only when there
     * are subtitles to show.
     */
    public void setNeedEng(boolean needEng) {
        isNeedEng = needEng;
        mSubTitleConfig.mIsNeedEng = isNeedEng;
        mVlogEditManager.setSubtitleConfig(mSubTitleConfig);
        if (mMergeSubtitleList == null || mMergeSubtitleList.size() == 0) {
            return;
        }
        changeEffect();
    }

    public boolean getNeedEng() {
        return isNeedEng;
    }

    /**
     * Only the two source lists change; the merged list and the preview keep the unit until
     * updataSubtitle or restoreSubtitle runs.
     */
    public void deleteSubtitle(SubTitleUnit subtitleUnit) {
        if (subtitleUnit == null) {
            return;
        }
        mAiSubtitleList.remove(subtitleUnit);
        mEditeSubtitleList.remove(subtitleUnit);
    }

    public void updataSubtitle(List<SubTitleUnit> mergeSubList) {
        // An empty or null list still goes to the preview, but the previous merged list is kept,
        // so a later resetSubtitle or showSubtitle shows the old subtitles again.
        if (!ListUtils.isEmpty(mergeSubList)) {
            mMergeSubtitleList = mergeSubList;
        }
        mVlogEditManager.setSubtitle(mergeSubList);
        changeEffect();
    }

    public void restoreSubtitle(List<SubTitleUnit> aiList, List<SubTitleUnit> editeList) {
        if (mVlogEditManager == null) {
            return;
        }
        // A null argument keeps the current list for that side; a non-null one is adopted as the
        // same object, not copied.
        if (aiList == null && editeList == null) {
            return;
        }
        if (aiList != null) {
            mAiSubtitleList = aiList;
        }

        if (editeList != null) {
            mEditeSubtitleList = editeList;
        }

        mMergeSubtitleList = merageSubtitleList(mAiSubtitleList, mEditeSubtitleList);
        mVlogEditManager.setSubtitle(mMergeSubtitleList);
        changeEffect();
    }


    public void setIEffectProcessor(List<IEffectProcessor> iEffectProcessor) {
        mIEffectProcessor = iEffectProcessor;
    }

    public boolean isChangeSubtitle() {
        return isChangeSubtitle;
    }

    private void showDialog() {
        // Tapping the dialog's button cancels extraction: it resets the counters, cancels the
        // manager and reports onFail with an empty path.
        mDialog = new SchemaLoadingDialog(BaseActivity.toRealActivity(BaseActivity.toRealActivity(mContext)), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                mSuccessCount = 0;
                mExtractIndex = 0;
                mVideoTypeCount = 0;
                if (!ListUtils.isEmpty(mSubtitleExtractManagerList)) {
                    for (SubtitleExtractManager manager : mSubtitleExtractManagerList) {
                        manager.cancel();
                    }
                }
                if (mSubtitleCallBack != null) {
                    mSubtitleCallBack.onFail("");
                }
            }
        });
        mDialog.setAnimation("subtitle_loading.json");
        mDialog.setmTitleTV(R.string.edit_text_ai_subtitle);
        // The back key is swallowed, so the dialog closes only through its button or the
        // extraction callbacks.
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    return true;
                }
                return false;
            }
        });
        // A failed show is caught, so extraction still goes on without the dialog.
        try {
            mDialog.show();
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    private void dismissDialog() {
        if (mDialog != null) {
            try {
                mDialog.dismiss();
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
    }

    public interface SubtitleCallBack {
        /**
         * 获取字幕成功
         * @param list
         */
        void onSuccess(List<SubTitleUnit> list);

        /**
         * 获取字幕失败
         * @param path
         */
        void onFail(String path);
    }

    public List<SubTitleUnit> getSubtitleList() {
        return mMergeSubtitleList;
    }

    public List<SubTitleUnit> getEditeSubtitleList() {
        return mEditeSubtitleList;
    }

    public List<SubTitleUnit> getAiSubtitleList() {
        return mAiSubtitleList;
    }

    /** Ends a recognition: closes its dialog and hands the merged subtitles to the callback. */
    private void finishExtraction() {
        mSuccessCount = 0;
        dismissDialog();
        if (mVlogEditManager != null) {
            mMergeSubtitleList = merageSubtitleList(mAiSubtitleList, mEditeSubtitleList);
            if (mSubtitleCallBack != null) {
                mSubtitleCallBack.onSuccess(mMergeSubtitleList);
            }
        }
    }

    private void extractNextVideo() {
        MultiMediaData data = null;
        // Scans forward from mExtractIndex for the next entry whose type is not 0 and moves the
        // index past it; when none is left, the run finishes.
        for (int i = mExtractIndex; i<mPlayDataList.size(); i++) {
            if (mPlayDataList.get(i).type != 0) {
                data = mPlayDataList.get(i);
                mExtractIndex = i + 1;
                break;
            }
        }
        if (data == null) {
            finishExtraction();
            return;
        }
        mSubtitleExtractManagerList.clear();
        SubtitleExtractManager subtitleExtractManager = new SubtitleExtractManager(this, mContext);
        if (UgcSdk.getInstance().getStartData() != null) {
            // The start data holds these limits as strings; text that is not a number makes
            // parseFloat or parseInt throw NumberFormatException.
            if (!TextUtils.isEmpty(UgcSdk.getInstance().getStartData().voiceInquiryDurationRate)) {
                subtitleExtractManager.setMaxPoolTimePercent(Float.parseFloat(UgcSdk.getInstance().getStartData().voiceInquiryDurationRate));
            }

            if (!TextUtils.isEmpty(UgcSdk.getInstance().getStartData().voiceInquiryTimes)) {
                subtitleExtractManager.setPoolMaxTimes(Integer.parseInt(UgcSdk.getInstance().getStartData().voiceInquiryTimes));
            }
        }
        subtitleExtractManager.startExtractFromVideo(data.path);
        mSubtitleExtractManagerList.add(subtitleExtractManager);

    }


    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onSuccess(List<SubTitleUnit> source, String path) {
        // Results are matched to a clip by path, so a result with an empty path is dropped without
        // counting.
        if (ListUtils.isEmpty(mPlayDataList) || TextUtils.isEmpty(path)) {
            return;
        }
        isChangeSubtitle = true;
        long offset = 0;
        long endTime = 0;
        for (MultiMediaData data : mPlayDataList) {
            if (data == null || !path.equals(data.path)) {
                continue;
            }
            offset = data.offset;
            // Example: a clip with offset 3000, start 1000 and end 4000 covers 3000–6000 on the
            // timeline, so endTime is 6000; if no clip matches, offset and endTime stay 0.
            endTime = data.end - data.start + data.offset;
            // Only the first entry with this path counts, so the same file used twice counts once.
            mSuccessCount++;
            break;
        }
        for (SubTitleUnit subTitleUnit : source) {
            subTitleUnit.x = 0;
            subTitleUnit.y = 0;
            subTitleUnit.startTime += offset;
            subTitleUnit.endTime += offset;
            // Example with offset 3000: local 200–500 becomes 3200–3500, and since 300 <= 500 its
            // end moves to 4000; local 2900–3100 becomes 5900–6100 and is cut to 6000; local 3100
            // starts at 6100 and is skipped. The lengthening comes before the cut, so a cut unit
            // can end up short again.
            if ((subTitleUnit.endTime - subTitleUnit.startTime) <= 500) {
                subTitleUnit.endTime += 500;
            }
            if (subTitleUnit.startTime > endTime) {
                continue;
            }
            if (subTitleUnit.endTime > endTime) {
                subTitleUnit.endTime = endTime;
            }
            mAiSubtitleList.add(subTitleUnit);
        }
        // The run finishes once the count reaches the number of type 1 entries; otherwise the next
        // clip is started.
        if (mSuccessCount >= mVideoTypeCount) {
            finishExtraction();
        } else {
            extractNextVideo();
        }
    }

    @Override
    public void onFail(String path, String msg) {
        dismissDialog();
        MToast.showToastMessage("自动生成字幕失败请稍后重试。");
        if (mSubtitleCallBack != null) {
            mSubtitleCallBack.onFail(path);
        }
    }

    @Override
    public void onCancel() {
        // Only closes the dialog; no SubtitleCallBack method is called.
        dismissDialog();
    }

    /**
     * Resets state but keeps the singleton, the manager, the view, the processor list and
     * mPlayDataList; because the config is cleared, the next setGLMediaPreviewView builds it
     * again.
     */
    public void onDestroy() {
        mSubTitleConfig = null;
        if (!ListUtils.isEmpty(mSubtitleExtractManagerList)) {
            for (SubtitleExtractManager manager :mSubtitleExtractManagerList) {
                manager.cancel();
            }
        }

        mAiSubtitleList.clear();
        mEditeSubtitleList.clear();
        mMergeSubtitleList = new ArrayList<>();
        mSubtitleExtractManagerList.clear();
        isSetEffect = false;
        isChangeSubtitle = false;
        mContext = null;
        mSubtitleCallBack = null;
        mSuccessCount = 0;
        mExtractIndex = 0;
        mVideoTypeCount = 0;
    }

    /**
     * Runs once per lifetime: after the first call isSetEffect stays true, so later subtitle
     * changes do not notify the processors again until onDestroy.
     */
    private void changeEffect() {
        if (mIEffectProcessor == null || mVlogEditManager == null) {
            return;
        }
        if (!isSetEffect) {
            isSetEffect = true;
            for (IEffectProcessor processor: mIEffectProcessor) {
                if (processor instanceof AEffectProcessor) {
                    ((AEffectProcessor)processor).changeEffect(mVlogEditManager.getShaderConfigMap(), mVlogEditManager.getUpdateMediaTracks());
                }
            }
        }

    }

    /**
     * 清除所有字幕数据
     */
    public void clearSubtitleDatas() {
        // The merged list and the preview are left as they are, so they still show these units
        // until they are merged again.
        mEditeSubtitleList.clear();
        mAiSubtitleList.clear();
    }

    /**
     * Edited units are kept, so the next merge returns the edited list on its own.
     */
    public void clearAiSubtitleDatas() {
        mAiSubtitleList.clear();
    }

}
