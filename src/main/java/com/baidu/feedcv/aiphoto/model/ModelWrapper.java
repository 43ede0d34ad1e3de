/*
 * Wraps a native library's image models behind Java calls: ensure* methods check a model file's
 * MD5 against a JSON message and then call the native init, and the scoring methods turn photos
 * into scaled bitmaps, pass them to native functions and parse the delimited strings those return.
 * Per-photo results go into the shared ResultCache under a model-type code, and the load* helpers
 * read them back so that only uncached photos reach native code. Callers must set modelDir,
 * context and cache before use. Deduplication sends every photo through per-photo native calls and
 * then fetches the kept paths in one call.
 */
package com.baidu.feedcv.aiphoto.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.baidu.feedcv.aiphoto.album.DetailPhotoInfo;
import com.baidu.feedcv.aiphoto.album.FaceBox;
import com.baidu.feedcv.aiphoto.api.AiPhotoException;
import com.baidu.feedcv.aiphoto.api.ImageSource;
import com.baidu.feedcv.aiphoto.data.ModelConfig;
import com.baidu.feedcv.aiphoto.data.ResultCache;
import com.baidu.feedcv.aiphoto.utils.BitmapUtils;
import com.baidu.feedcv.aiphoto.utils.HashUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 模型计算 JNI 封装类
 * <br>1.predict 分类
 * <br>2.nimaPredict 美学打分
 * <br>3.rmsame 重复图片
 * <br>4.brennerStr 清晰度检测
 * <br>5.entropy 信息熵检测
 * <br>6.Hist 直方图评估
 * <br>7.age2Predict 年龄检测
 * <br>8.fetchNohupRlt 按打分策略选择
 * <br>9.fetchPhash 获取不重复的图片
 */

public class ModelWrapper {
    public boolean debugMode = false;

    static {
        // Loads the native library when the class is first initialised, so every native method
        // below is bound before any instance exists; if the library is absent this throws
        // UnsatisfiedLinkError.
        System.loadLibrary("ainative-lib");
    }

    /**
     * Joined directly to model file names, so it must end with a path separator; context is used
     * for thumbnail lookups and cache for every saved or loaded result.
     */
    public String modelDir;
    public Context context;
    public ResultCache cache;

    /**
     * Each ensure* method checks and sets its own flag, so a model's verification and native init
     * repeat only if an earlier attempt threw before the flag was set.
     */
    private boolean mobilenetReady = false;
    private boolean nimaReady = false;
    private boolean faceDetReady = false;
    public boolean verbose = false;
    private boolean brennerReady = false;
    private boolean histReady = false;
    private boolean age2Ready = false;
    private boolean ioDoorReady = false;

    public native void initMobilenet(String model_path);

    /**
     * Returns either an empty string or a '~'-joined batch covering every photo sent since the
     * previous non-empty result; classifyGroups parses it in that form.
     */
    public native String predict(String key, Bitmap bitmap);

    public native void initAge2(String model_path);

    public native String age2Predict(String key, Bitmap bitmap);

    public native void initNima(String model_path);

    public native String nimaPredict(String key, Bitmap bitmap);

    public native String phash(String key, Bitmap bitmap);

    public native void initIoDoor(String model_path);

    public native String ioDoorPredict(String key, Bitmap bitmap);
    /**
     * Hands a previously computed hash for the given path to native code instead of calling phash
     * again; see dedupByPhash.
     */
    public native void rmsame(String str, String hashStr);

    public native void resetRms(double mobilenetRate, double nimaRate);

    public native String brennerStr(String str, Bitmap bitmap);

    public native String Hist(String str, Bitmap bitmap);

    public native String entropy(String str, Bitmap bitmap);

    /**
     * Given '~'-terminated labels and scores, returns ';'-separated indices into the photo list,
     * as selectByScore reads them.
     */
    public native String fetchNohupRlt(String datas, String scores, double threshod);

    /**
     * Returns the ';'-separated paths kept by native deduplication; dedupByPhash calls phashClean
     * right after it.
     */
    public native String fetchPhash();

    public native void phashClean();

    public native void initFaceDet(String faceDetModelPath);

    /**
     * Returns an empty string when nothing is found, otherwise ';'-separated entries of four
     * integers and a float joined by commas, as detectFaces parses them.
     */
    public native String faceDetPredict(Bitmap bmp, int width, int height);

    /**
     * 缓存计算结果，modelType: 1 分类, 2 美学评分, 3 室内外, 4 phash, 5 年龄
     */
    public final void saveResult(String key, String result, int modelType) {
        cache.put(key, modelType, result);
    }

    /**
     * 加载mobilenet模型
     */
    public final void ensureMobilenet(String verifyMsg) {
        if (!mobilenetReady) {
            // File names follow prefix_v<version>.bin, e.g. a version value of 3 gives
            // mobilenet_v3.bin; verifyModel runs before the native init so a failed check stops
            // loading.
            String modelName = "mobilenet_v" + ModelConfig.versions.get(1) + ".bin";
            verifyModel(modelName, verifyMsg);
            initMobilenet(modelDir + modelName);
        }
        mobilenetReady = true;
    }

    /**
     * 加载nima-mobilenet模型
     */
    public final void ensureNima(String verifyMsg) {
        if (!nimaReady) {
            String modelName = "nima_v" + ModelConfig.versions.get(1) + ".bin";
            verifyModel(modelName, verifyMsg);
            initNima(modelDir + modelName);
        }
        nimaReady = true;
    }

    /**
     * 加载 age2Mobilenet 模型
     */
    public final void ensureAge2(String verifyMsg) {
        if (!age2Ready) {
            String modelName = "age2_v" + ModelConfig.versions.get(1) + ".bin";

            verifyModel(modelName, verifyMsg);
            initAge2(modelDir + modelName);
        }
        age2Ready = true;
    }

    /**
     * 加载室内外检测模型
     */
    public final void ensureIoDoor(String verifyMsg) {
        if (!ioDoorReady) {
            String modelName = "io_door_v" + ModelConfig.versions.get(1) + ".bin";
            verifyModel(modelName, verifyMsg);
            initIoDoor(modelDir + modelName);
        }
        ioDoorReady = true;
    }

    /**
     * 对照片分类，并缓存分类结果
     * @param list 照片序列
     */
    public final void classifyGroups(List<DetailPhotoInfo> list) {
        // Only photos without a cached type-1 result continue; cached ones already had label and
        // predictResults filled in by loadPredictResults.
        List<DetailPhotoInfo> proccessList = loadPredictResults(list);

        // 1-based counter, so i equals the list size exactly on the last photo.
        int i = 1;
        List<DetailPhotoInfo> groupList = new ArrayList<>();
        for (DetailPhotoInfo info: proccessList) {
            Bitmap  bitmap = BitmapUtils.loadThumbnail(context, info.orientation, info.path);
            // Scaled to exactly 256x256, ignoring aspect ratio.
            bitmap = BitmapUtils.scaleBitmap(bitmap, 256, 256);
            String key = info.path;
            // The last photo is sent under the key "final" instead of its path; photos still in
            // groupList when the loop ends get no result, so completion depends on that last call
            // returning a batch.
            if (i == proccessList.size()) key = "final";

            String result = predict(key, bitmap);
            // Added after the call so groupList holds, in call order, every photo sent since the
            // last non-empty result.
            groupList.add(info);

            if (!result.equals("")) {
                // Entry j belongs to groupList.get(j); each is "s1;s2;...&label", e.g.
                // "0.9;0.1&cat" gives predictResults [0.9, 0.1] and label cat, and the raw entry
                // is cached in the same form loadPredictResults parses.
                List<String> result_list = Arrays.asList(result.split("~"));
                for (int j = 0;j < groupList.size();j ++) {
                    DetailPhotoInfo detailPhotoInfo = groupList.get(j);
                    String single_result = result_list.get(j);

                    String[] sresult = single_result.split("&");
                    detailPhotoInfo.label = sresult[1];
                    detailPhotoInfo.predictResults = Arrays.asList(sresult[0].split(";"));
                    saveResult(detailPhotoInfo.path, single_result, 1);
                }
                // Start a fresh batch for the photos that follow.
                groupList = new ArrayList<>();
            }
            i ++;
        }

    }

    /**
     * Same batching as classifyGroups, but decodes the file at 1/4 sampling instead of using a
     * MediaStore thumbnail, and each '~' entry is a single float stored as nimaScore and cached as
     * type 2.
     */
    public final void scoreNima(List<DetailPhotoInfo> list) {
        List<DetailPhotoInfo> proccessList = loadNimaScores(list);

        int i = 1;
        List<DetailPhotoInfo> groupList = new ArrayList<>();
        for (DetailPhotoInfo info: proccessList) {
            Bitmap  bitmap = BitmapUtils.decodeSampled(info.path);
            bitmap = BitmapUtils.scaleBitmap(bitmap, 256, 256);
            String key = info.path;
            if (i == proccessList.size()) key = "final";
            String result = nimaPredict(key, bitmap);
            groupList.add(info);

            if (!result.equals("")) {
                List<String> result_list = Arrays.asList(result.split("~"));
                for (int j = 0;j < groupList.size();j ++) {
                    DetailPhotoInfo detailPhotoInfo = groupList.get(j);
                    String single_result = result_list.get(j);
                    detailPhotoInfo.nimaScore = Float.parseFloat(single_result);
                    saveResult(detailPhotoInfo.path, single_result, 2);
                }
                groupList = new ArrayList<>();
            }
            i ++;
        }
    }

    /**
     * One native call per photo with no batching; the result is trimmed before parsing as the
     * indoor value, while the untrimmed string is cached and loadIoDoorScores trims it on read.
     */
    public final void scoreIoDoor(List<DetailPhotoInfo> list) {
        List<DetailPhotoInfo> proccessList = loadIoDoorScores(list);
        for (DetailPhotoInfo info: proccessList) {
            Bitmap bitmap = BitmapUtils.loadThumbnail(context, info.orientation, info.path);
            String result = ioDoorPredict(info.path, bitmap);

            info.inDoor = Float.parseFloat(result.trim());
            saveResult(info.path, result, 3);
        }
    }

    /**
     * Like scoreIoDoor, but the result must parse as an integer person count, cached as type 5; a
     * non-numeric result throws NumberFormatException.
     */
    public final void scoreAge(List<DetailPhotoInfo> list) {
        List<DetailPhotoInfo> proccessList = loadAgeScores(list);
        for (DetailPhotoInfo info: proccessList) {
            Bitmap bitmap = BitmapUtils.loadThumbnail(context, info.orientation, info.path);
            String result = age2Predict(info.path, bitmap);

            info.personCount = Integer.parseInt(result.trim());
            saveResult(info.path, result, 5);
        }
    }

    /**
     * 对输入的照片计算清晰度得分
     * @param imageSourceList 查询的照片列表（包含了路径等信息）
     * @return 返回一个对应的结果列表，照片order号 对应 图片检测分数
     */
    public final List<Float> brennerScores(List<ImageSource> imageSourceList) {

        List<Float> result = new ArrayList<Float>();

        int i = 0; //order 图片号
        for (ImageSource imageSource:imageSourceList) {
            Bitmap bitmap = imageSource.getBitmap();
            bitmap = BitmapUtils.scaleBitmap(bitmap, 256, 256);
            System.out.println("0 bre res");
            // Incremented before the call, so keys run bre1, bre2, ... and output index k matches
            // input index k.
            i ++;
            String resultStr = brennerStr("bre"+String.valueOf(i), bitmap);
            System.out.println(resultStr + " 2 bre res");
            // Float.valueOf throws NumberFormatException if the native string is not a number.
            result.add(Float.valueOf(resultStr));
        }
        return result;
    }

    /**
     * 对输入的照片计算各颜色通道直方图的归一化方差之和
     */
    public final List<Float> histScores(List<ImageSource> imageSourceList) {
        List<Float> result = new ArrayList<Float>();

        int i = 0;
        for (ImageSource imageSource:imageSourceList) {
            i ++;
            Bitmap bitmap = imageSource.getBitmap();
            bitmap = BitmapUtils.scaleBitmap(bitmap, 256, 256);
            String resultStr = Hist("hist"+String.valueOf(i), bitmap);
            // The native histogram arrives as ';'-separated channels, each a ','-separated list of
            // bin values.
            String[] rgbStrArr = resultStr.trim().split(";");
            float rgbVar = 0;
            for (String rgbStr:rgbStrArr) {
                rgbStr = rgbStr.trim();
                String[] rStrArr = rgbStr.split(",");
                float rgbSum = 0;
                float rgbMaxScore = 0;
                for (String s:rStrArr) {
                    rgbSum = rgbSum + Float.valueOf(s);
                    if (Float.valueOf(s) > rgbMaxScore) rgbMaxScore = Float.valueOf(s);
                }
                // Per channel, every bin and the mean are divided by the channel's largest bin and
                // squared deviations are summed, not averaged; e.g. bins 2 and 4 give mean 3,
                // normalised 0.5 and 1 against 0.75, so 0.0625 + 0.0625 = 0.125.
                float rgbMean = rgbSum / rStrArr.length;
                float rgbVari = 0;
                for (String st:rStrArr) {
                    float temp = Float.valueOf(st) / rgbMaxScore;
                    float temp2 = rgbMean / rgbMaxScore;
                    // Both factors are the same difference, so this adds its square.
                    rgbVari += (temp - temp2) * (Float.valueOf(st) / rgbMaxScore - rgbMean / rgbMaxScore);
                }
                // Channel values are added, so a three-channel result is the total of three such
                // sums.
                rgbVar += rgbVari;
            }
            System.out.println(String.valueOf(rgbVar)+"15 hist res");
            result.add(rgbVar);
        }
        return result;
    }

    /**
     * 对输入的照片计算信息熵
     */
    public final List<Float> entropyScores(List<ImageSource> imageSourceList) {
        List<Float> result = new ArrayList<Float>();

        int i = 0;
        for (ImageSource imageSource:imageSourceList) {
            Bitmap bitmap = imageSource.getBitmap();
            bitmap = BitmapUtils.scaleBitmap(bitmap, 256, 256);
            i ++;
            // Keys run entr1, entr2, ...; one float per input in the same order.
            String entrRrsStr = entropy("entr"+String.valueOf(i), bitmap);
            result.add(Float.valueOf(entrRrsStr));
        }
        return result;
    }

    /**
     * 从缓存读取美学得分，返回缓存中没有结果、仍需计算的照片
     * @param list 查询的照片列表（包含了路径等信息）
     * @return 需要计算的照片列表
     */
    private List<DetailPhotoInfo> loadNimaScores(List<DetailPhotoInfo> list) {
        List<DetailPhotoInfo> toProcess = new ArrayList<>();

        for (DetailPhotoInfo info: list) {
            // A cache miss means the photo still needs scoring; a hit fills nimaScore directly and
            // keeps the photo out of the returned list.
            String cachePredict = cache.get(info.path, 2);
            if (cachePredict == null) {
                toProcess.add(info);
            } else {
                info.nimaScore = Float.parseFloat(cachePredict.trim());
            }
        }
        return toProcess;
    }

    /**
     * Same cache split for the indoor value, model type 3.
     */
    private List<DetailPhotoInfo> loadIoDoorScores(List<DetailPhotoInfo> list) {
        List<DetailPhotoInfo> toProcess = new ArrayList<>();

        for (DetailPhotoInfo info: list) {
            String cachePredict = cache.get(info.path, 3);
            if (cachePredict == null) {
                toProcess.add(info);
            } else {
                info.inDoor = Float.parseFloat(cachePredict.trim());
            }
        }
        return toProcess;
    }

    /**
     * Same cache split for person count, model type 5; the cached string must parse as an integer.
     */
    private List<DetailPhotoInfo> loadAgeScores(List<DetailPhotoInfo> list) {
        List<DetailPhotoInfo> toProcess = new ArrayList<>();

        for (DetailPhotoInfo info: list) {
            String cachePredict = cache.get(info.path, 5);
            if (cachePredict == null) {
                toProcess.add(info);
            } else {
                info.personCount = Integer.parseInt(cachePredict.trim());
            }
        }
        return toProcess;
    }

    /**
     * Same cache split for classification results, model type 1.
     */
    private List<DetailPhotoInfo> loadPredictResults(List<DetailPhotoInfo> list) {
        List<DetailPhotoInfo> toProcess = new ArrayList<>();

        for (DetailPhotoInfo info: list) {
            String cachePredict = cache.get(info.path, 1);
            if (cachePredict == null) {
                toProcess.add(info);
            } else {
                // 缓存格式: 以;分隔的预测结果&标签
                String[] sresult = cachePredict.trim().split("&");
                // The cached string must contain '&', as entries written by classifyGroups do, or
                // index 1 is out of range.
                info.label = sresult[1];
                info.predictResults = Arrays.asList(sresult[0].split(";"));
            }
        }
        return toProcess;
    }

    public final List<List<FaceBox>> detectFaces(List<ImageSource> list) {
        List<List<FaceBox>> res = new ArrayList<>();

        for (ImageSource imageSource:list) {
            // The face detector gets a 512x512 copy together with the original width and height.
            Bitmap clipedTmpBmp = BitmapUtils.scaleBitmap(imageSource.getBitmap(), 512, 512);
            Bitmap tmpBmp = imageSource.getBitmap();
            int imgWidth = tmpBmp.getWidth();
            int imgHeight = tmpBmp.getHeight();
            String faceDetMsg = faceDetPredict(clipedTmpBmp, imgWidth, imgHeight);
            List<FaceBox> faceBoxList = new ArrayList<>();
            if (faceDetMsg.equals("")) {
                // No faces still yields a one-element list holding null, so every image adds
                // exactly one list and res index matches input index; callers must handle the
                // null.
                faceBoxList.add(null);
            } else{
                faceDetMsg = faceDetMsg.trim();
                String[] splited = faceDetMsg.split(";");
                for (String str : splited) {
                    String[] faceAttrib = str.split(",");
                    // Each entry has four integer fields then a float, e.g. "10,20,30,40,0.95".
                    faceBoxList.add(new FaceBox(
                            Integer.valueOf(faceAttrib[0]),
                            Integer.valueOf(faceAttrib[1]),
                            Integer.valueOf(faceAttrib[2]),
                            Integer.valueOf(faceAttrib[3]),
                            Float.valueOf(faceAttrib[4])
                    ));
                }
            }
            res.add(faceBoxList);
        }
        return res;
    }

    /**
     * 按打分策略选择照片，最终返回的是筛选后的照片列表
     * @param list 传入需要计算的照片
     * @param modeRate 传给打分策略的阈值
     * @return 筛选后的照片列表
     */
    public final List<DetailPhotoInfo> selectByScore(List<DetailPhotoInfo> list, double modeRate) {
        // Empty input returns at once without a native call.
        if (list.size()==0) return new ArrayList<DetailPhotoInfo>();
        String scores = "";
        String labels = "";
        for (DetailPhotoInfo info:list) {
            // Both strings end with '~' after every item, e.g. two photos give "0.5~0.8~" and
            // "cat~dog~"; labels go in as the first argument.
            scores += String.valueOf(info.nimaScore) + "~";
            labels += info.label + "~";
        }
        List<String> nohupRlt = Arrays.asList(fetchNohupRlt(labels, scores, modeRate).split(";"));
        List<DetailPhotoInfo> newRlt = new ArrayList<>();
        for (int i = 0;i < nohupRlt.size();i ++) {
            // Each returned index picks a photo, so "1;0" returns list[1] then list[0]; an index
            // outside the list throws IndexOutOfBoundsException.
            newRlt.add(list.get(Integer.valueOf(nohupRlt.get(i))));
        }
        return newRlt;
    }

    /**
     * Nothing is collected on the Java side in this loop: every photo goes to native code, through
     * phash when no type-4 hash is cached or through rmsame with the cached hash, and the kept
     * paths come back only from fetchPhash.
     */
    public final List<DetailPhotoInfo> dedupByPhash(List<DetailPhotoInfo> list) {
        long timestamp0 = System.currentTimeMillis();
        for (DetailPhotoInfo info: list) {
            String hashCheckResult = cache.get(info.path, 4);
            Log.d("phash_result", info.path + " : " + hashCheckResult);
            if (hashCheckResult == null) {
                // not evaluated
                Bitmap bitmap = BitmapUtils.loadThumbnail(context, info.orientation, info.path);
                // 32x32 input for the perceptual hash.
                bitmap = BitmapUtils.scaleBitmap(bitmap, 32, 32);

                String result = phash(info.path, bitmap);
                Log.d("phash_caculate", info.path + " : " + result);
                // Caching the hash lets later runs take the rmsame branch instead of decoding the
                // photo.
                saveResult(info.path, result, 4);
                // The scaled bitmap is not needed after the native call.
                bitmap.recycle();
            } else {
                // cache hit!
                rmsame(info.path, hashCheckResult);
            }
        }
        long timestamp1 = System.currentTimeMillis();
        Log.d("model_time", "phash deal time: " + String.valueOf(timestamp1 - timestamp0));

        // phash结果Fetch
        String fetchStr = fetchPhash();
        // fetchStr is read before phashClean runs.
        phashClean();
        // 查找不重复的图片
        List<String> duplicatedRemovedPaths = Arrays.asList(fetchStr.split(";"));
        List<DetailPhotoInfo> duplicatedRemovedList = new ArrayList<DetailPhotoInfo>();
        for (DetailPhotoInfo info: list) {
            if (duplicatedRemovedPaths.contains(info.path)) {
                duplicatedRemovedList.add(info);
            }
        }

        return duplicatedRemovedList;
    }

    /**
     * A null message skips verification altogether.
     */
    public final void verifyModel(String modelFile, String verifyMessage) {
        if(verifyMessage==null) return;
        try {
            // The message is a JSON object mapping model file names to expected MD5 hex strings,
            // compared with the file under modelDir.
            JSONObject md5Json = new JSONObject(verifyMessage);
            if (!md5Json.has(modelFile))
                throw new AiPhotoException("模型文件缺失:"+modelFile, 1);
            // computeMd5 returns lowercase hex, or an empty string if the file cannot be read, so
            // an unreadable file never matches and the expected value must be lowercase.
            if(!md5Json.getString(modelFile).equals(HashUtils.computeMd5(this.modelDir+modelFile)))
                throw new AiPhotoException("模型文件缺失:"+modelFile, 1);
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON is reported as an AiPhotoException with the same code 1 as a missing
            // or mismatched entry.
            throw new AiPhotoException("模型校验信息解析失败:"+modelFile, 1);
        }
    }
}
