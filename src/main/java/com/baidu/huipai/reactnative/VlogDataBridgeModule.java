/*
 * A React Native bridge module, registered under the name returned by getName, gives JS draft
 * listing, opening and deleting, a scan of camera-folder MP4 videos, and video upload, each
 * answered through a Promise. Draft data comes from VLogSQLiteDataManager and is sent back as a
 * Gson JSON string, not a native array. openDraft builds a JSON descriptor, and enterVlogEditor
 * parses it into PreviewEditorData to launch the editor. getWorksList runs an RxJava chain on the
 * io scheduler and returns VideoFile entries sorted oldest first. Upload progress goes out as
 * device events, while the final upload result settles the promise.
 */
package com.baidu.huipai.reactnative;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.baidu.commonlib.INonProguard;
import com.baidu.huipai.bean.UploadVideoResponse;
import com.baidu.huipai.publish.VideoPartUploader;
import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.database.VLogSQLiteDataManager;
import com.baidu.ugc.drafs.model.VLogDraftBean;
import com.baidu.ugc.previeweditor.bean.PreviewEditorData;
import com.baidu.ugc.publish.utils.FileUtils;
import com.baidu.ugc.utils.RomUtil;
import com.baidu.ugc.utils.VideoUtils;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.IllegalViewOperationException;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VlogDataBridgeModule extends ReactContextBaseJavaModule {
    private static final String TAG = "VlogDataBridgeModule";
    /**
     * Every rejection in this module uses this one error code, whatever the real cause, so JS
     * can't tell failures apart by code.
     */
    private static final String E_LAYOUT_ERROR = "E_LAYOUT_ERROR";
    private ReactApplicationContext mReactContext;
    /**
     * One Gson instance serves all methods, including callbacks that run on io threads.
     */
    private Gson gson = new Gson();

    public VlogDataBridgeModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
    }

    @ReactMethod
    public void getDraftList(Promise promise) {
        try {
            // Only IllegalViewOperationException is caught, so any other exception from the query
            // is not turned into a rejection here.
            List<VLogDraftBean> vLogDraftBeanList = VLogSQLiteDataManager.getInstance().queryAllOrederByTime();
            promise.resolve(gson.toJson(vLogDraftBeanList));
        } catch (IllegalViewOperationException e) {
            promise.reject(E_LAYOUT_ERROR, e);
        }
    }

    @SuppressLint("CheckResult")
    @ReactMethod
    public void getWorksList(Promise promise) {
        try {
            // Without storage permission the request is issued, the promise is rejected and the
            // method returns at once; the folder scan runs only on a later call once access is granted.
            if(!checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                takeFile(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                promise.reject(E_LAYOUT_ERROR, "Storage permission not granted");
                return;
            }
            // The source emits exactly one item, the folder to scan, and then completes.
            Observable.create(new ObservableOnSubscribe<File>() {
                @Override
                public void subscribe(ObservableEmitter<File> emitter) {
                    String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
                    // The Camera subfolder of DCIM is scanned unless RomUtil.isFlyme() is true, in
                    // which case DCIM itself is scanned.
                    if (!RomUtil.isFlyme()) {
                        path += File.separator + "Camera";
                    }
                    emitter.onNext(new File(path));
                    emitter.onComplete();
                }
            })
                    .flatMap(new Function<File, ObservableSource<File>>() {
                        @Override
                        public ObservableSource<File> apply(File it) {
                            // listFiles is not recursive, so only direct entries of the folder are
                            // streamed. If it returns null because the folder is missing or
                            // unreadable, fromArray throws inside flatMap, and the error consumer
                            // rejects the promise.
                            return Observable.fromArray(it.listFiles());
                        }
                    })
                    .filter(new Predicate<File>() {
                        @Override
                        public boolean test(File file) {
                            // The suffix match is case-sensitive, so a name ending in ".MP4" is
                            // left out.
                            return file.getAbsolutePath().endsWith(".mp4");
                        }
                    })
                    .map(new Function<File, VideoFile>() {
                        @Override
                        public VideoFile apply(File file) {
                            // Each file is hashed and probed for duration here on the io thread,
                            // so the work grows with the number of videos.
                            return new VideoFile(file.getAbsolutePath(), FileUtils.getFileMD5(file.getAbsolutePath()),
                                    VideoUtils.getVideoDuration(file.getAbsolutePath()));
                        }
                    })
                    .toList()
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new Consumer<List<VideoFile>>() {
                        @Override
                        public void accept(List<VideoFile> videoFiles) {
                            // Uses VideoFile.compareTo, so the list is ordered by file
                            // modification time with the oldest first.
                            Collections.sort(videoFiles);
                            promise.resolve(gson.toJson(videoFiles));
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            promise.reject(E_LAYOUT_ERROR, throwable);
                        }
                    });
        } catch (IllegalViewOperationException e) {
            promise.reject(E_LAYOUT_ERROR, e);
        }
    }

    @ReactMethod
    public void openDraft(String id, String orientation, Promise promise) {
        try {
            // JSONObject.quote escapes and wraps each value, so ids containing quotes still form
            // valid JSON. For example, id abc becomes "abc" inside the descriptor.
            String json = "{\"from\":\"draft\",\"jsonParam\":{\"dataid\":" + JSONObject.quote(id) + ",\"pretab\":\"works_vlog_drafts\",\"orientation\":" + JSONObject.quote(orientation) + "}}";
            // enterVlogEditor swallows JSON errors, so the promise below resolves with the id even
            // if the editor could not be started.
            enterVlogEditor(json);
            promise.resolve(id);
        } catch (IllegalViewOperationException e) {
            promise.reject(E_LAYOUT_ERROR, e);
        }
    }

    @ReactMethod
    public void deleteDraft(String id, Promise promise) {
        try {
            // The id is passed as a one-element array, and the same id is resolved so JS can drop
            // that entry.
            VLogSQLiteDataManager.getInstance().deleteDraftData(new String[]{id});
            promise.resolve(id);
        } catch (IllegalViewOperationException e) {
            promise.reject(E_LAYOUT_ERROR, e);
        }
    }

    /**
     * Parses the descriptor built by openDraft. If jsonParam is absent, dataid, preTab and
     * orientation keep their defaults. The editor type is derived from "from" through
     * getFromToType. A JSONException is only printed, so the caller never learns of it.
     */
    private void enterVlogEditor(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String from = jsonObject.optString("from");
            JSONObject jsonParam = jsonObject.optJSONObject("jsonParam");
            PreviewEditorData previewEditorData = new PreviewEditorData();
            if (jsonParam != null) {
                previewEditorData.dataid = jsonParam.optString("dataid");
                previewEditorData.preTab = jsonParam.optString("pretab");
                previewEditorData.orientation = jsonParam.optString("orientation");
            }
            previewEditorData.fromWhere = from;
            previewEditorData.type = PreviewEditorData.getFromToType(from);
            UgcSdk.getInstance().startVideoEditActivity(getCurrentActivity(), "", previewEditorData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传视频
     *
     * @param videoPath
     * @param orientation
     * @param promise
     */
    @ReactMethod
    public void uploadVideo(String videoPath, String orientation, Promise promise) {
        // A single map is shared by all upload callbacks. Each callback clears it first, so keys
        // from one event, such as progress, don't leak into the next.
        Map<String, Object> params = new HashMap<>();
        try {
            VideoPartUploader uploader = new VideoPartUploader();
            // The upload name is the last path segment, for example /sdcard/a/b.mp4 becomes b.mp4.
            uploader.uploadVideo(new File(videoPath).getName(), videoPath, new VideoPartUploader.UploadCallback() {
                @Override
                public void onStart() {
                    params.clear();
                    params.put("status", "onStart");
                }

                @Override
                public void onProgress(int progress) {
                    params.clear();
                    params.put("status", "onProgress");
                    // Progress is sent as a string. For example, 42 is emitted as
                    // {"status":"onProgress","progress":"42"}.
                    params.put("progress", progress + "");
                    // Progress is emitted as "onVideoUpload" device events because a promise can
                    // settle only once. JS must subscribe to see these updates.
                    mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("onVideoUpload", gson.toJson(params));
                }

                @Override
                public void onSuccess(UploadVideoResponse response) {
                    params.clear();
                    params.put("status", "onSuccess");
                    params.put("data", response.getBody().getData());
                    // The final result resolves the promise with the status and the data from the
                    // response body.
                    promise.resolve(gson.toJson(params));
                }

                @Override
                public void onError(Throwable e) {
                    promise.reject(E_LAYOUT_ERROR, e);
                }
            });
        } catch (IllegalViewOperationException e) {
            promise.reject(E_LAYOUT_ERROR, e);
        }
    }

    public boolean checkPermission(@NonNull String permission) {
        // The check runs against the current activity, so it depends on an activity being
        // attached.
        return ActivityCompat.checkSelfPermission(getCurrentActivity(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void takeFile(String[] permission) {
        if (!checkPermission(permission[0])) {
            // The grant result is delivered to the activity with request code 2, not to this
            // module. That is why getWorksList has to be called again after access is granted.
            ActivityCompat.requestPermissions(getCurrentActivity(), permission, 2);
            return;
        }
    }

    //名字，这要名字和js调用的一致
    @Override
    public String getName() {
        return "VlogDataBridge";
    }

    /**
     * One scanned video in the list sent to JS. file is kept only to read the modification time
     * for sorting; it is transient so that Gson leaves it out of the JSON.
     */
    public class VideoFile implements INonProguard, Comparable {

        private transient File file;

        @Expose
        private String path;
        @Expose
        private String md5;
        @Expose
        private int duration;

        public VideoFile(String path, String md5, int duration) {
            this.path = path;
            this.md5 = md5;
            this.duration = duration;
            this.file = new File(path);
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        @Override
        public int compareTo(@NonNull Object o) {
            VideoFile other = (VideoFile) o;
            // The long difference is reduced to its sign instead of being cast to int, which keeps
            // large time gaps from overflowing. For example, 5000 ms minus 2000 ms gives 3000, so
            // the result is 1.
            long tmp = file.lastModified() - other.file.lastModified();
            if (tmp > 0) {
                return 1;
            } else if (tmp == 0) {
                return 0;
            } else {
                return -1;
            }
        }
    }
}
