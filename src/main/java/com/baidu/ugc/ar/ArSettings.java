/*
 * Holds process-wide AR state: which beauty engine brand is active (cached from shared preferences
 * and changed with a reported event), a face-parameter debug flag, a 1080p support flag, and the
 * cache, log, model, sticker and filter directories computed when the class loads. Brand 1 is the
 * Baidu engine and 0 the FaceUnity one, while -1 marks the brand as not yet loaded.
 */
package com.baidu.ugc.ar;

import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.UgcSharedPreferences;
import com.baidu.ugc.ui.manager.UgcFileManager;
import com.baidu.ugc.utils.CaptureFileUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>与AR相关的全局变量</p>
 */
public class ArSettings {

    /**
     * AR_BRAND_DEF and AR_BRAND_FU share 0, and AR_BRAND_DEBUG and AR_BRAND_UNINIT share -1, so
     * comparisons cannot tell either pair apart.
     */
    public static final int AR_BRAND_DEF = 0;
    public static final int AR_BRAND_FU = 0;
    public static final int AR_BRAND_BD = 1;

    public static final int AR_BRAND_DEBUG = -1;
    public static final int AR_BRAND_UNINIT = -1;
    public static final String AR_BRAND_BAIDUAR = "baiduar";
    public static final String AR_BRAND_FACEUNITY = "faceunity";

    private static Boolean s1080PSupport;
    /**
     * Starts at AR_BRAND_UNINIT so the first getArBrandType call loads the stored brand.
     */
    private static int sUsingArBrandType = AR_BRAND_UNINIT;
    private static boolean sArFaceParamDebugModel;

    /** 美化默认的加速模式 */
    public static final boolean IS_DUAR_LOCAL = true;
    /** Ar缓存目录，包括 表情，美颜等资源 */
    public static final String AR_LOCAL_FOLDER = CaptureFileUtils.getBaiduArCacheDir();
    /** AR log 目录，包括 表情，美颜等log文件 */
    public static final String AR_LOG_DIR = UgcFileManager.getBaiDuUgcCacheFile().getAbsolutePath() + "/ar_log/";
    /** AR 模型目录 */
    public static final File AR_FOLDER = UgcFileManager.getPrivateCaptureRootChildDir("duar");
    /** 百度美化的贴纸压缩包资源存放目录 */
    public static final String AR_FILE_STICKER_FOLDER = AR_LOCAL_FOLDER + "/StickerAR";
    /** fu美化的贴纸压缩包资源存放目录 */
    public static final String FU_FILE_STICKER_FOLDER = AR_LOCAL_FOLDER + "/StickerFU";
    /** fu 滤镜目录 */
    public static final String FU_FILE_FILTER_FOLDER = AR_LOCAL_FOLDER + "/FilterAR";
    /** ba 滤镜目录 */
    public static final File AR_FILTER_FOLDER = new File(AR_FOLDER, "filters");

    /**
     * Lazy load: on first use the brand is read from preferences and passed to the proxy's
     * isSoloader, and later calls return the cached value. If the stored value is itself -1, every
     * call repeats the load.
     */
    public static int getArBrandType() {
        if (sUsingArBrandType == AR_BRAND_UNINIT) {
            sUsingArBrandType = UgcSharedPreferences.getArBrandType();
            UgcSdk.getInstance().getIPoxy().isSoloader(sUsingArBrandType);
        }
        return sUsingArBrandType;
    }

    public static String getArBrandName() {
        int arBrandType = getArBrandType();
        return getArBrandName(arBrandType);
    }

    /**
     * Only 1 maps to baiduar; every other value, including -1, maps to faceunity.
     */
    public static String getArBrandName(int brand) {
        return brand == AR_BRAND_BD ? AR_BRAND_BAIDUAR : AR_BRAND_FACEUNITY;
    }

    public static String getArBrandLogName() {
        return "ar";
    }

    /**
     * Setting the current value does nothing. Otherwise the new brand is persisted, a JSON with
     * loc, oldType and newtype is reported as aps_ar_type, and isSoloader runs for the new brand.
     * For example, switching from 0 to 1 reports {"loc":...,"oldType":0,"newtype":1}; if the cache
     * was never loaded, oldType is -1.
     */
    public static void setArBrandType(String loc, int newtype) {
        if (sUsingArBrandType == newtype) {
            return;
        }
        UgcSharedPreferences.setArBrandType(newtype);
        JSONObject obj = new JSONObject();
        try {
            obj.put("loc", loc);
            obj.put("oldType", sUsingArBrandType);
            obj.put("newtype", newtype);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Assigned only after the JSON is built, so that oldType records the previous value.
        sUsingArBrandType = newtype;
        ArKpiReport.arReport("aps_ar_type", obj.toString());
        UgcSdk.getInstance().getIPoxy().isSoloader(getArBrandType());
    }

    public static File getArFilterFolder() {
        return AR_FILTER_FOLDER;
    }

    public static boolean isArFaceParamDebugModel() {
        return sArFaceParamDebugModel;
    }

    public static void setArFaceParamDebugModel(boolean arFaceParamDebugModel) {
        ArSettings.sArFaceParamDebugModel = arFaceParamDebugModel;
    }

    /**
     * An unset flag reads as false and is stored as false from then on.
     */
    public static boolean is1080pSupport() {
        if (s1080PSupport == null) {
            s1080PSupport = false;
        }
        return s1080PSupport;
    }

    public static void set1080pSupport(boolean supported) {
        if ((s1080PSupport != null) && (s1080PSupport.booleanValue() == supported)) {
            return;
        }
        s1080PSupport = supported;
    }
}
