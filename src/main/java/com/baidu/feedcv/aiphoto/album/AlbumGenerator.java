/*
 * Contract shared by album builders: init hands over config, context, model, model directory and
 * callback, and generate or generateRandom report albums through that callback.
 */
package com.baidu.feedcv.aiphoto.album;

import android.content.Context;

import com.baidu.feedcv.aiphoto.api.AlbumCallback;
import com.baidu.feedcv.aiphoto.api.AlbumConfig;
import com.baidu.feedcv.aiphoto.model.ModelWrapper;

public interface AlbumGenerator {
    void init(AlbumConfig config, Context context, ModelWrapper model, String modelDir, AlbumCallback callback);
    
    void generate();

    void generateRandom();
    
    AlbumConfig getConfig();
}
