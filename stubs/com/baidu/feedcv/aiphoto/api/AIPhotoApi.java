// Stand-in for the AI photo SDK's entry point (com.baidu.feedcv.aiphoto.api.AIPhotoApi), which
// runs its native models (ainative-lib) over the gallery to build smart albums. The SDK and its
// models can't be had here: this stand-in keeps the model folder it is given, finds no smart
// album and reports each requested album type as failed.
package com.baidu.feedcv.aiphoto.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AIPhotoApi {
    private static final String VERSION = "1.0";
    private static final AIPhotoApi INSTANCE = new AIPhotoApi();
    private static String sModelPath;

    public static AIPhotoApi getInstance() {
        return INSTANCE;
    }

    public static String getVersion() {
        return VERSION;
    }

    public static void setModelPath(String modelPath, Context context) {
        sModelPath = modelPath;
    }

    /**
     * albumConfigs holds one JSON object per album type; modelMd5Json the downloaded models
     * ({name: md5}).
     */
    public void searchAlbums(List<String> albumConfigs, String modelMd5Json, AlbumCallback callback) {
        if (callback == null || albumConfigs == null) {
            return;
        }
        for (String config : new ArrayList<>(albumConfigs)) {
            callback.onFail(config, new AiPhotoException("AI photo engine not available (models in " + sModelPath + ")"));
        }
    }

    /**
     * No smart cover without the engine.
     */
    public ImageSource getSmartCover(ArrayList<ImageSource> imageList, String defaultCover) {
        return null;
    }
}
