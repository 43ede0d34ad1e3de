/*
 * Builds the memory albums shown on a page from the classification held by AlbumDataManager, and
 * opens the video editor when one is clicked. getInstance returns a lazily created singleton and,
 * on every call, applyData parses the album config, stores it on the SDK start data and registers
 * a load listener on AlbumDataManager. requestData shows any classification already cached, then
 * asks AlbumDataManager to load. The load callback runs updateUI, which rebuilds the main and sub
 * album lists and posts them through SafeHandler to each registered listener. clickVlogAlbumEntity
 * turns the chosen album's media into picker entries and starts the editor with the default
 * template.
 */
package com.baidu.ugc.localfile.albummanager;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.aiphoto.AlbumDataManager;
import com.baidu.ugc.bean.AlbumConfigEntity;
import com.baidu.ugc.bean.AlbumMemoryEntity;
import com.baidu.ugc.bean.LocalAlbumInfo;
import com.baidu.ugc.bean.TemplateBean;
import com.baidu.ugc.drafs.model.VlogAlbumEntity;
import com.baidu.ugc.localfile.VideoImagePicker;
import com.baidu.ugc.localfile.entity.LocalEntity;
import com.baidu.ugc.localfile.entity.LocalVideoInfo;
import com.baidu.ugc.localfile.entity.bean.AlbumBaseBean;
import com.baidu.ugc.localfile.entity.bean.MainAlbumBean;
import com.baidu.ugc.localfile.entity.bean.SubAlbumBean;
import com.baidu.ugc.localfile.util.AlbumMVHelper;
import com.baidu.ugc.localfile.util.AlbumMVLogger;
import com.baidu.ugc.previeweditor.bean.PreviewEditorData;
import com.baidu.ugc.utils.SafeHandler;
import com.baidu.ugc.utils.SpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 功能：相册数据管理类
 */
public class LocalAlbumDataManager {
    // 要展示到页面的数据
    private List<VlogAlbumEntity> mVlogAlbumEntityList = new ArrayList<>();
    // 算法返回的数据类型
    private List<AlbumBaseBean> mAlbumTypeList = new ArrayList<>();
    /**
     * Album placed first in the page list; null until updateUI finds at least one user type or
     * smart album name.
     */
    private MainAlbumBean mMainAlbumBean;

    /**
     * Receivers of notifyUI and faceDetectSuccess; addListener keeps null and duplicate entries
     * out.
     */
    private List<LocalAlbumDataChangeListener> mListenerList = new ArrayList<>();

    private static LocalAlbumDataManager mInstance;
    /**
     * Assigned only when the singleton is first created, then used by requestData and applyData.
     */
    private static AlbumDataManager mDataManager;

    private LocalAlbumDataManager() {
    }

    /**
     * Creation happens once, but applyData runs on every call, so each caller re-parses the config
     * and registers a fresh load listener using that caller's context.
     */
    public static LocalAlbumDataManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (LocalAlbumDataManager.class) {
                if (mInstance == null) {
                    mInstance = new LocalAlbumDataManager();

                    mDataManager = AlbumDataManager.getInstance();
                }
            }
        }
        mInstance.applyData(context);
        return mInstance;
    }

    /**
     * 需要监听相册数据变化，请调该方法。注意：监听后需要及时记得移除
     *
     * @param listener
     */
    public void addListener(LocalAlbumDataChangeListener listener) {
        // A null or already-registered listener is ignored, so adding the same one twice still
        // gives a single notification per update.
        if (listener != null && !mListenerList.contains(listener)) {
            mListenerList.add(listener);
        }
    }

    /**
     * Removing a null or unregistered listener does nothing.
     */
    public void removeListener(LocalAlbumDataChangeListener listener) {
        if (listener != null && mListenerList.contains(listener)) {
            mListenerList.remove(listener);
        }
    }

    /**
     * 请求数据，会先更新页面数据，再进行算法识别，若识别完成会通知页面进行更新
     */
    public void requestData() {
        List<String> types = AlbumDataManager.getInstance().getAlbumTypeList();
        //不为空，则将已有数据默认展示
        if (types != null && types.size() != 0) {
            // With a classification already cached, the page gets it at once instead of waiting
            // for load; the load callback later calls updateUI again with fresh results.
            updateUI();
        }

        String aiModelString = SpUtils.getString("ai_model");
        // An empty stored model config falls back to an empty JSON object, so load always receives
        // JSON text.
        mDataManager.load(TextUtils.isEmpty(aiModelString) ? "{}" : aiModelString); //需要配置ai模型信息
    }

    /**
     * 当点击一个vlog相册时，需要处理的事情
     *
     * @param context
     */
    public void clickVlogAlbumEntity(Context context, String aiThemeId, String subType, String fromWhere) {
        // Without the parsed default template there is nothing to build editor data from, so the
        // click is dropped before the template dialog is shown.
        if (UgcSdk.getInstance() == null || UgcSdk.getInstance().getStartData() == null
                || UgcSdk.getInstance().getStartData().albumMemoryEntity == null
                || UgcSdk.getInstance().getStartData().albumMemoryEntity.defaultTemplateBean == null) {
            return;
        }
        //显示豆腐块
        UgcSdk.getInstance().getUgcSdkCallback().showTemplateDialog();

        String templateId;
        String templatePath;
        String templateMD5;

        TemplateBean bean = UgcSdk.getInstance().getStartData().albumMemoryEntity.defaultTemplateBean;
        // Media of the clicked album, looked up by subType.
        List<LocalAlbumInfo> albumInfoList = AlbumDataManager.getInstance().getSelectedList(subType);
        //将数据进行转换
        List<LocalEntity> data = convertAlbumInfo(albumInfoList);

        //将记忆相册图片赋值到去编辑器
        List<LocalEntity> medias = VideoImagePicker.getInstance().getSelectedMedias();
        // The picker's own list is cleared and refilled in place, so anything holding that list
        // sees only this album's media.
        medias.clear();
        medias.addAll(data);

        //设置模板包地址，模板ID
        templatePath = bean.file;
        templateId = bean.id;
        templateMD5 = bean.md5;

        AlbumMVLogger.setTemplateId(templateId);

        PreviewEditorData previewEditorData = new PreviewEditorData();
        previewEditorData.zipPath = templatePath;
        previewEditorData.zipMD5 = templateMD5;
        previewEditorData.fromWhere = fromWhere;
        previewEditorData.type = 0;
        if (!TextUtils.isEmpty(aiThemeId)) {
            AlbumMVLogger.setThemeId(aiThemeId);
        }
        // The editor is started under the "album_mv" key with the default template's package path
        // and MD5.
        UgcSdk.getInstance().startVideoEditActivity(context, "album_mv", previewEditorData);
    }

    /**
     * Rebuilds both album lists from scratch on each call, so entries from a previous result never
     * linger; user types take priority, and smart album names fill the page only when there are
     * none.
     */
    private void updateUI() {
        //初始化
        mVlogAlbumEntityList.clear();
        mAlbumTypeList.clear();
        mMainAlbumBean = null;

        int size = 0;
        //1.有用户的
        if (AlbumDataManager.getInstance().getAlbumTypeList() != null) {
            size = AlbumDataManager.getInstance().getAlbumTypeList().size();
        }
        if (size > 0) {
            // The first user type becomes the main album; types 1 to size-1 follow as sub albums
            // in their original order.
            mMainAlbumBean = new MainAlbumBean(AlbumDataManager.getInstance().getAlbumTypeList().get(0));
            //取第二张
            if (size > 1) {
                for (int i = 1; i < size; i++) {
                    mAlbumTypeList.add(new SubAlbumBean(AlbumDataManager.getInstance().getAlbumTypeList().get(i)));
                }
            }

            //智能相册
            List<String> smartAlbumList = AlbumDataManager.getInstance().getmSmartAlbumList();
            if (smartAlbumList != null) {
                for (String name : smartAlbumList) {
                    // By default a smart album is appended after the current sub albums.
                    int insertIndex = mAlbumTypeList.size();
                    HashMap<String, Integer> aiTypeMap = AlbumDataManager.getInstance().getAITypeIndex();
                    if (aiTypeMap != null) {
                        // Worked example: with three sub albums, index 2 gives insertIndex 1,
                        // index 0 or below puts it at the front, and index 5 exceeds 3 so it is
                        // appended; each insert shifts later entries, so the order of
                        // smartAlbumList affects final positions.
                        int index = aiTypeMap.get(name);
                        if (index <= 0) {
                            insertIndex = 0;
                        } else if (index <= insertIndex) {
                            insertIndex = index - 1;
                        }
                    }
                    mAlbumTypeList.add(insertIndex, new SubAlbumBean(name));
                }
            }
        } else {
            //2.如果没有则取AI相册的第一张封面
            if (AlbumDataManager.getInstance().getmSmartAlbumList() != null) {
                size = AlbumDataManager.getInstance().getmSmartAlbumList().size();
            }
            if (size > 0) {
                List<String> smartList = AlbumDataManager.getInstance().getmSmartAlbumList();
                // With no user types, the first smart album name becomes the main album, built
                // with the true flag, and the rest become sub albums.
                mMainAlbumBean = new MainAlbumBean(smartList.get(0), true);
                //取第二张到最后一张
                if (size > 1) {
                    for (int i = 1; i < size; i++) {
                        mAlbumTypeList.add(new SubAlbumBean(smartList.get(i)));
                    }
                }
            }
        }

        //主相册放在首位
        if (mMainAlbumBean != null) {
            // The main album goes first so the page shows it ahead of the sub albums.
            VlogAlbumEntity albumEntity = new VlogAlbumEntity(mMainAlbumBean.mTitle, mMainAlbumBean.mSubTitle,
                    mMainAlbumBean.mIndex, getUri(mMainAlbumBean));
            mVlogAlbumEntityList.add(albumEntity);
        }

        if (mAlbumTypeList != null && mAlbumTypeList.size() != 0) {
            for (int i = 0; i < mAlbumTypeList.size(); i++) {
                AlbumBaseBean bean = mAlbumTypeList.get(i);
                // Null beans are skipped and produce no page entry.
                if (bean != null) {
                    VlogAlbumEntity albumEntity = new VlogAlbumEntity(bean.mTitle, bean.mSubTitle,
                            bean.mIndex, getUri(bean));
                    mVlogAlbumEntityList.add(albumEntity);
                }
            }
        }

        // 通知UI刷新,在主线程中
        SafeHandler.getInst().post(new Runnable() {
            @Override
            public void run() {
                if (mListenerList != null && mListenerList.size() != 0) {
                    for (LocalAlbumDataChangeListener listener : mListenerList) {
                        listener.notifyUI(mVlogAlbumEntityList);
                    }
                }
            }
        });
    }

    /**
     * Looks up the thumbnail by the bean's mIndex; a null bean or missing thumbnail yields an
     * empty string instead of null.
     */
    private String getUri(AlbumBaseBean bean) {
        if (bean == null) {
            return "";
        }
        LocalAlbumInfo thumbnailUri = AlbumDataManager.getInstance().getThumbnail(bean.mIndex);
        if (thumbnailUri != null) {
            return thumbnailUri.uri;
        }
        return "";
    }

    /**
     * Splits media into video entries, marked by mediaType 1, and photo entries, copying size,
     * path and timing fields into the picker's entity types.
     */
    private List<LocalEntity> convertAlbumInfo(List<LocalAlbumInfo> albumInfoList) {
        List<LocalEntity> localInfoList = new ArrayList<>();
        for (LocalAlbumInfo info : albumInfoList) {
            // mediaType为1表示视频
            if (info.mediaType == 1) {
                LocalVideoInfo localInfo = new LocalVideoInfo();
                localInfo.heigth = info.heigth;
                localInfo.width = info.width;

                // The album's uri is used as the picker path for both media kinds.
                localInfo.path = info.uri;
                localInfo.start = info.startTime;
                localInfo.end = info.endTime;

                localInfoList.add(localInfo);
            } else {
                //转换到localAlbumInfo
                com.baidu.ugc.localfile.entity.LocalAlbumInfo localInfo = new com.baidu.ugc.localfile.entity.LocalAlbumInfo();
                localInfo.date = info.date;
                localInfo.faceNum = info.faceNum;
                localInfo.height = info.height;
                localInfo.width = info.width;
                localInfo.size = info.size;
                localInfo.path = info.uri;
                localInfo.imageId = info.imageId;

                // Photos get a fixed start of 0 and end of 3000, whereas videos keep their own
                // startTime and endTime.
                localInfo.start = 0;
                localInfo.end = 3000;

                localInfoList.add(localInfo);
            }
        }
        return localInfoList;
    }

    /**
     * 存储本次入参数据
     */
    private void applyData(Context context) {
        // Parses the album config, publishes it on the SDK start data, optionally prepares AI
        // classification and hooks up the load callbacks; getInstance runs it on every call.
        String albumConfig = AlbumMVHelper.getAlbumConfig();

        //保证vlog那边可用,需要json字符串
        if (TextUtils.isEmpty(albumConfig)) {
            // A built-in JSON default is used when no config is supplied, so parse always receives
            // config text.
            albumConfig = "{\n" +
                    "\t\"banner\": {\n" +
                    "\t\t\"close_times\": 1,\n" +
                    "\t\t\"show_times\": 2,\n" +
                    "\t\t\"banner_url\": \"https:\\/\\/pic.cdn.example\\/qmpic_ExMRGO_1562680177.png\"\n" +
                    "\t},\n" +
                    "\t\"video_mix_switch\": 1,\n" +
                    "\t\"select_photo_num\": 10,\n" +
                    "\t\"min_photo_num\": 6,\n" +
                    "\t\"max_photo_num\": 15,\n" +
                    "\t\"video_cut_startTime\": \"0\",\n" +
                    "\t\"video_cut_endTime\": \"2.5\",\n" +
                    "\t\"photo_type_limit\": [\n" +
                    "\t\t\"jpg\",\n" +
                    "\t\t\"png\"\n" +
                    "\t],\n" +
                    "\t\"title_suffix\": [\n" +
                    "\t\t\"\",\n" +
                    "\t\t\"的回忆\"\n" +
                    "\t],\n" +
                    "\t\"main_album\": {\n" +
                    "\t\t\"start_time\": \"2019-06-01\",\n" +
                    "\t\t\"end_time\": \"2019-06-30\",\n" +
                    "\t\t\"title\": \"儿童节回忆\",\n" +
                    "\t\t\"sub_title\": \"2019年\"\n" +
                    "\t},\n" +
                    "\t\"tab_point_user_guide\": {\n" +
                    "\t\t\"show_switch\": 1,\n" +
                    "\t\t\"show_times\": 1\n" +
                    "\t},\n" +
                    "\t\"memory_sdk\": {\n" +
                    "\t\t\"switch\": 1,\n" +
                    "\t\t\"conf\": [{\n" +
                    "\t\t\t\t\"type\": \"spring\",\n" +
                    "\t\t\t\t\"start_date\": \"2019-03-01\",\n" +
                    "\t\t\t\t\"end_date\": \"2019-05-31\",\n" +
                    "\t\t\t\t\"title\": \"四季如春\",\n" +
                    "\t\t\t\t\"sub_title\": \"2019年\",\n" +
                    "\t\t\t\t\"num\": \"15\",\n" +
                    "\t\t\t\t\"index\": 0\n" +
                    "\t\t\t},\n" +
                    "\t\t\t{\n" +
                    "\t\t\t\t\"type\": \"summer\",\n" +
                    "\t\t\t\t\"start_date\": \"2019-06-01\",\n" +
                    "\t\t\t\t\"end_date\": \"2019-08-31\",\n" +
                    "\t\t\t\t\"title\": \"盛如夏花\",\n" +
                    "\t\t\t\t\"sub_title\": \"2019年\",\n" +
                    "\t\t\t\t\"num\": \"15\",\n" +
                    "\t\t\t\t\"index\": 1\n" +
                    "\t\t\t}\n" +
                    "\t\t]\n" +
                    "\t},\n" +
                    "\t\"default_template\": {\n" +
                    "\t\t\"id\": \"5\",\n" +
                    "\t\t\"title\": \"简约\",\n" +
                    "\t\t\"icon\": \"http:\\/\\/pic.cdn.example\\/2019-6\\/1561626231202\\/%E7%AE%80%E7%BA%A6.png\",\n" +
                    "\t\t\"ios_file\": \"http:\\/\\/pic.cdn.example\\/video-cover-1\\/2019-6\\/1561626251089\\/TimeAlbumDefault.zip\",\n" +
                    "\t\t\"android_file\": \"http:\\/\\/pic.cdn.example\\/video-cover-1\\/2019-7\\/1562768313342\\/hk_time_album.zip\",\n" +
                    "\t\t\"android_md5\": \"457ba15e73f759b7104eea7d95661bf6\",\n" +
                    "\t\t\"ios_md5\": \"42f02a7376b2957c524b44e57723c504\",\n" +
                    "\t\t\"vid\": \"14036581139389219983\"\n" +
                    "\t},\n" +
                    "\t\"min_video_seconds\": 6,\n" +
                    "\t\"max_video_seconds\": -1,\n" +
                    "\t\"max_video_num\": 7\n" +
                    "}";
        }
        /**
         * 保存对象。避免多次解析
         */
        AlbumMemoryEntity albumMemoryEntity = new AlbumMemoryEntity();
        // Parsed once here and stored, so later readers such as clickVlogAlbumEntity reuse the
        // object instead of parsing again.
        albumMemoryEntity.parse(albumConfig);

        // If start data is missing the parsed entity is not stored, and clickVlogAlbumEntity then
        // returns early.
        if (UgcSdk.getInstance().getStartData() != null) {
            UgcSdk.getInstance().getStartData().albumMemoryEntity = albumMemoryEntity;
        }

        //是否请求模型进行图片分类
        if (AlbumMVHelper.isRequestAiAlbum()) {
            // The config entity stays at its defaults when no memory entity was stored on the
            // start data.
            AlbumConfigEntity entity = new AlbumConfigEntity();
            if (UgcSdk.getInstance().getStartData() != null
                    && UgcSdk.getInstance().getStartData().albumMemoryEntity != null) {
                UgcSdk.getInstance().getStartData().albumMemoryEntity.parseToConfigEntity(entity);
            }
            //初始化完成属性，返回相册分类
            mDataManager.configEntity(context.getApplicationContext(), entity);
            //下载模型文件
            AlbumModelDownloader.getInstance().downloadAIModel();
        }

        // A new listener is registered on every applyData call; its notifyUI ignores the list
        // argument and rebuilds everything from AlbumDataManager through updateUI.
        mDataManager.setLoadListener(new AlbumDataManager.OnLoadResultListener() {
            @Override
            public void notifyUI(List<String> mAlbumTypeList) {
                updateUI();
            }

            @Override
            public void faceDetectSuccess(String dir, LocalAlbumInfo info) {
                // 通知UI刷新,在主线程中
                SafeHandler.getInst().post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListenerList != null && mListenerList.size() != 0) {
                            for (LocalAlbumDataChangeListener listener : mListenerList) {
                                listener.faceDetectSuccess(dir, info);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Callback for pages that show the albums: notifyUI receives the full rebuilt entry list with
     * the main album first, and faceDetectSuccess receives each face detection result passed on by
     * AlbumDataManager.
     */
    public interface LocalAlbumDataChangeListener {
        void notifyUI(List<VlogAlbumEntity> list);

        void faceDetectSuccess(String dir, LocalAlbumInfo info);
    }
}
