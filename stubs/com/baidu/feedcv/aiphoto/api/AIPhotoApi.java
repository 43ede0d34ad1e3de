// Stand-in for the AI photo SDK's entry point (com.baidu.feedcv.aiphoto.api.AIPhotoApi), which
// runs its native models (ainative-lib) over the gallery to build smart albums. The SDK and its
// models can't be had here: this stand-in keeps the model folder it is given and classifies
// nothing; each album config it is asked about gets the device's photos taken in its date range.
package com.baidu.feedcv.aiphoto.api;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AIPhotoApi implements c {
    private static final String VERSION = "1.0";
    private static final AIPhotoApi INSTANCE = new AIPhotoApi();
    private static String sModelPath;
    private static Context sContext;

    public static AIPhotoApi getInstance() {
        return INSTANCE;
    }

    public static String getVersion() {
        return VERSION;
    }

    public static void setModelPath(String modelPath, Context context) {
        sModelPath = modelPath;
        sContext = context;
    }

    /**
     * albumConfigs holds one JSON object per album type ("type", "start_date" and "end_date" as
     * yyyy-MM-dd, "title", "sub_title"); modelMd5Json the downloaded models ({name: md5}). Each
     * config gets one final album (id = its type) of the photos taken from its start date to the
     * end of its end date, newest first, reported under the config's text.
     */
    @Override
    public void a(List<String> albumConfigs, String modelMd5Json, b callback) {
        for (String config : new ArrayList<>(albumConfigs)) {
            try {
                JSONObject json = new JSONObject(config);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                long start = format.parse(json.getString("start_date")).getTime();
                long end = format.parse(json.getString("end_date")).getTime() + 24 * 3600 * 1000L - 1;
                List<f> items = new ArrayList<>();
                try (Cursor cursor = sContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media.DATA}, MediaStore.Images.Media.DATE_TAKEN + " BETWEEN ? AND ?",
                        new String[]{String.valueOf(start), String.valueOf(end)}, MediaStore.Images.Media.DATE_TAKEN + " DESC")) {
                    while (cursor.moveToNext()) {
                        items.add(new f(cursor.getString(0)));
                    }
                }
                callback.onGenerateAlbum(new a(json.optString("type"), json.optString("title"), json.optString("sub_title"), null, items), config, true);
            } catch (Exception e) {
                callback.onFail(config, new AiPhotoException("no album for " + config + " (models in " + sModelPath + "): " + e));
            }
        }
    }

    /**
     * No smart cover without the engine.
     */
    public ImageSource getSmartCover(ArrayList<ImageSource> imageList, String defaultCover) {
        return null;
    }
}
