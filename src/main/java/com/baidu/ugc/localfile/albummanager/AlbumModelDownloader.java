/*
 * Downloads the AI album models for the current SDK version and starts the album AI module once
 * each wanted type's models are ready. downloadAIModel checks the AI switch, sets the model
 * directory and collects the wanted types from the start data, then request posts for the model
 * list. parseModelList groups the listed models by type and sets a per-type counter to the list
 * length. Each model is then either skipped or downloaded, md5-checked and recorded in shared
 * preferences. Each skip or verified download lowers the counter, and the call that brings a type
 * to zero starts the module with the stored name-to-md5 JSON.
 */
package com.baidu.ugc.localfile.albummanager;

import android.text.TextUtils;

import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.aiphoto.AlbumDataManager;
import com.baidu.ugc.download.DownloadManager;
import com.baidu.ugc.download.base.DownloadCallback;
import com.baidu.ugc.download.exception.DownloadException;
import com.baidu.ugc.post.PostConstant;
import com.baidu.ugc.provided.VlogHttpRequest;
import com.baidu.ugc.ui.manager.UgcFileManager;
import com.baidu.ugc.utils.LogUtils;
import com.baidu.ugc.utils.Md5Utils;
import com.baidu.ugc.utils.SpUtils;

import common.network.NetworkCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumModelDownloader {
    /**
     * Used as the key of the POST map, with the query text as its value.
     */
    private static final String AI_MODEL_REQUEST = "vlog/aialbummodels";

    /**
     * Shared-preferences key for a JSON object mapping each verified model file name to its md5.
     */
    public static final String AI_MODEL = "ai_model";
    public static final String KEY_REPORT_PHOTO_MOMENT = "perf_photomoment_error";

    public static final String REPORT_TYPE_DOWNLOAD_CONFIG_ERROR = "1001";//下载配表错误
    public static final String REPORT_TYPE_MERGE_UPDATE_ERROR = "1002";//合并相游模版出错
    public static final String REPORT_TYPE_DOWNLOAD_MODEL_ERROR = "1003";//下载模型错误
    public static final String REPORT_TYPE_DOWNLOAD_MD5_ERROR = "1004";//下载模型md5校验失败
    public static final String REPORT_TYPE_DOWNLOAD_ERROR = "1005";//下载zip失败

    public static final String KEY_REPORT_PHOTO_MOMENT_ERROR = "perf_photomoment_error";
    public static final String KEY_REPORT_PHOTO_MOMENT_SUCC = "perf_photomoment_succ";

    private static volatile AlbumModelDownloader mInstance;

    /**
     * Filled by downloadAIModel before request is sent, then read in the response callback to
     * filter the server's types.
     */
    private ArrayList<String> mAITypeList = new ArrayList<>();
    /**
     * Remaining models per type that are neither skipped nor verified; zero triggers
     * startAIModule.
     */
    private ConcurrentHashMap<String, Integer> mModelTypeNumMap = new ConcurrentHashMap<>();

    /**
     * Double-checked locking on a volatile field, so every caller gets the same fully built
     * instance.
     */
    public static AlbumModelDownloader getInstance() {
        if (mInstance == null) {
            synchronized (AlbumModelDownloader.class) {
                if (mInstance == null) {
                    mInstance = new AlbumModelDownloader();
                }
            }
        }
        return mInstance;
    }

    /**
     * 下载AI模型
     */
    public void downloadAIModel() {
        // 下载该版本的单元模型
        if (UgcSdk.getInstance() == null || UgcSdk.getInstance().getStartData() == null ||
            UgcSdk.getInstance().getStartData().albumMemoryEntity == null ||
            UgcSdk.getInstance().getStartData().albumMemoryEntity.aiSwitch == 0) {
            // With no SDK, start data or album entity, or with aiSwitch at 0, nothing is
            // configured or requested.
            return;
        }
        try {
            // The same ai_model child directory is used below as the download target and the
            // containment root.
            String modelPath = UgcFileManager.getPrivateCaptureRootChildDir("ai_model")
                .getAbsolutePath() + File.separator;
            AlbumDataManager.getInstance().configAIModelPath(modelPath, UgcSdk.getInstance()
                .getContext());

            String sdkVersion = AlbumDataManager.getInstance().getAIVersion();

            ArrayList<String> mAIDataList = UgcSdk.getInstance().getStartData().albumMemoryEntity.aiEntityList;
            // Cleared so that repeated calls do not keep types from earlier start data.
            mAITypeList.clear();
            for (int i = 0; i < mAIDataList.size(); i++) {
                JSONObject obj = null;
                // Each entry is a JSON string. A malformed one throws into the catch below, so no
                // request is made. An entry without "type" adds an empty string.
                obj = new JSONObject(mAIDataList.get(i));
                mAITypeList.add(obj.optString("type"));
            }

            if (mAITypeList.size() > 0) {
                request(sdkVersion);
            }
        } catch (Exception e) {
            // Every failure here is only logged.
            LogUtils.i("dev_user", "downloadAIModel = " + e.getMessage());
        }
    }

    /**
     * 请求模型列表
     */
    private void request(String version) {
        LogUtils.i(PostConstant.TAG_AI_ALBUM, "request ai : " + version);
        HashMap<String, String> map = new HashMap<>();
        // The api base comes from the SDK callback, or an empty string when there is none.
        map.put(AI_MODEL_REQUEST, "sdk_version=" + version);
        VlogHttpRequest.submitPost(
            UgcSdk.getInstance().getUgcSdkCallback() != null ?
                UgcSdk.getInstance().getUgcSdkCallback().getApiBase() : "",
            map, new NetworkCallback() {
                @Override
                public void onload(JSONObject jsonObject) {
                    parseModelList(jsonObject);
                }

                @Override
                public void onFailed(String s) {
                    // A failed request is only logged, so no counter is set and the module is not
                    // started.
                    LogUtils.i(PostConstant.TAG_AI_ALBUM, "request ai failed : " + s);
                }
            });
    }

    /**
     * Canonical paths resolve ".." and links before comparing. With dir /d, the name "a.bin" gives
     * /d/a.bin and passes, while "../x" gives /x and fails. Appending the separator keeps /dx/a
     * from matching base /d. An unreadable path counts as outside.
     */
    private static boolean isInsideDir(File dir, String name) {
        if (dir == null || name == null) {
            return false;
        }
        try {
            String base = dir.getCanonicalPath();
            String target = new File(dir, name).getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * synchronized makes the get-then-put atomic across callbacks, which ConcurrentHashMap alone
     * does not. With a count of 2, two calls return 1 and 0, so exactly one caller sees zero.
     */
    private synchronized int decreaseModelNum(String type) {
        int num = mModelTypeNumMap.get(type) - 1;
        mModelTypeNumMap.put(type, num);
        return num;
    }

    /**
     * Only the skip that brings the type to zero starts the module, using the stored map or "{}"
     * when nothing is stored yet.
     */
    private void onModelSkipped(String type) {
        if (decreaseModelNum(type) == 0) {
            String aiModelString = SpUtils.getString(AI_MODEL);
            if (TextUtils.isEmpty(aiModelString)) {
                aiModelString = "{}";
            }
            AlbumDataManager.getInstance().startAIModule(aiModelString, null);
            LogUtils.i(PostConstant.TAG_AI_ALBUM, "开始AIModel聚合 ：" + aiModelString);
        }
    }

    private void parseModelList(JSONObject json) {
        if (json == null) return;

        try {
            // Models verified on earlier runs. When nothing is stored this starts as an empty
            // object.
            String aiModelJson = SpUtils.getString(AI_MODEL);

            JSONObject aiModel = new JSONObject();
            if (!TextUtils.isEmpty(aiModelJson)) {
                aiModel = new JSONObject(aiModelJson);

            }

            // A missing status reads as -1, so only an explicit 0 is processed.
            int errno = json.optInt("status", -1);
            if (errno != 0) {
                return;
            }

            // 解析AI模型json串
            JSONArray dataArray = json.getJSONArray("data");
            HashMap<String, List<AIModelEntity>> modelEntityMap = new HashMap<>();

            // An empty list returns before any counter is set, so the module is not started.
            if (dataArray == null || dataArray.length() <= 0) return;

            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject modelObj = dataArray.optJSONObject(i);
                String type = modelObj.optString("type");
                // Types the start data did not ask for are ignored entirely.
                if (mAITypeList.contains(type)) {
                    JSONArray modelList = modelObj.getJSONArray("model_list");
                    // One decrement is expected per listed entry, by skip or verified download.
                    mModelTypeNumMap.put(type, modelList.length());
                    for (int j = 0; j < modelList.length(); j++) {
                        JSONObject entityObj = modelList.optJSONObject(j);
                        AIModelEntity entity = new AIModelEntity();
                        entity.parse(entityObj);
                        if (modelEntityMap.containsKey(type)) {
                            modelEntityMap.get(type).add(entity);
                        } else {
                            ArrayList<AIModelEntity> list = new ArrayList<>();
                            list.add(entity);
                            modelEntityMap.put(type, list);
                        }
                    }
                }
            }

            // 下载模型
            Set<String> keys = modelEntityMap.keySet();
            for (String key : keys) {
                List<AIModelEntity> list = modelEntityMap.get(key);
                // 下载需要下载的模型
                for (int i = 0; i < list.size(); i++) {
                    AIModelEntity entity = list.get(i);
                    // A name resolving outside the model directory is never downloaded. It is
                    // still counted as skipped so that the type can reach zero.
                    if (!isInsideDir(UgcFileManager.getPrivateCaptureRootChildDir("ai_model"), entity.modelName)) {
                        LogUtils.i(PostConstant.TAG_AI_ALBUM, "invalid model name : " + entity.modelName);
                        onModelSkipped(key);
                        continue;
                    }
                    // Skips only when the stored md5 matches and the file is on disk. A changed
                    // md5 or a missing file both cause a fresh download.
                    if (entity.modelMd5.equals(aiModel.optString(entity.modelName)) && new File(
                        UgcFileManager.getPrivateCaptureRootChildDir("ai_model")
                            + File.separator + entity.modelName).exists()) {
                        onModelSkipped(key);
                        continue;
                    }
                    // aiModel is reassigned above, so the inner class needs this final copy. All
                    // callbacks share the one object, so each verified model adds to the same map.
                    JSONObject finalAiModel = aiModel;
                    DownloadManager.getInstance().download(entity.modelUrl, UgcFileManager
                        .getPrivateCaptureRootChildDir("ai_model"), entity.modelName, new DownloadCallback() {
                        @Override
                        public void onStarted() {
                            LogUtils.i(PostConstant.TAG_AI_ALBUM, "开始下载ai模版");
                        }

                        @Override
                        public void onCompleted(String filePath) {
                            super.onCompleted(filePath);
                            // 校验md5
                            if (TextUtils.isEmpty(filePath)) {
                                LogUtils.i(PostConstant.TAG_AI_ALBUM, "onCompleted 但是filePath 为空");
                                return;
                            }
                            // A file whose md5 differs from the listed one is deleted and not
                            // recorded.
                            if (!TextUtils.equals(Md5Utils.getFileMD5(filePath), entity.modelMd5)) {
                                File file = new File(filePath);
                                if (file.exists()) {
                                    file.delete();

                                }
                                LogUtils.i(PostConstant.TAG_AI_ALBUM, "onCompleted md5 不同");
                                return;
                            }

                            try {
                                // One verified download lowers the count for this type; it hits
                                // zero once every listed model is verified or skipped.
                                Integer integer = decreaseModelNum(key);
                                // 写入sp
                                finalAiModel.put(entity.modelName, entity.modelMd5);
                                LogUtils.i(PostConstant.TAG_AI_ALBUM, "entity.modelName " + entity.modelName +
                                    " entity.modelMd " + entity.modelMd5);
                                // The whole accumulated map is rewritten each time, so earlier
                                // entries stay in it.
                                SpUtils.putString(AI_MODEL, finalAiModel.toString());
                                if (integer == 0) {
                                    // Re-reads the stored map, falling back to "{}" when it is
                                    // empty.
                                    String aiModelString = "{}";
                                    if (TextUtils.isEmpty(SpUtils.getString(AI_MODEL))) {
                                    } else {
                                        aiModelString = SpUtils.getString(AI_MODEL);
                                    }
                                    AlbumDataManager.getInstance().startAIModule(aiModelString, null);
                                    LogUtils.i(PostConstant.TAG_AI_ALBUM, "开始AIModel聚合 ：" + aiModelString);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(DownloadException e) {
                            // A failed download is only logged.
                            LogUtils.i(PostConstant.TAG_AI_ALBUM, "onFailed 下载出错 ： " + e.getErrorMessage());
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
