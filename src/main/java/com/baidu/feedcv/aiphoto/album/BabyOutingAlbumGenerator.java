/*
 * Builds one album from every photo loaded for the configured time range, after the model
 * classifies and quality-scores them. Nothing is selected or deduplicated, so every loaded photo
 * becomes an item in load order and the first one is the cover. init must run before generate,
 * since it stores the context, config, model and callback that generate reads. generateRandom does
 * nothing and never calls back.
 */
package com.baidu.feedcv.aiphoto.album;

import android.content.Context;

import com.baidu.feedcv.aiphoto.api.Album;
import com.baidu.feedcv.aiphoto.api.AlbumCallback;
import com.baidu.feedcv.aiphoto.api.AlbumConfig;
import com.baidu.feedcv.aiphoto.api.AlbumItem;
import com.baidu.feedcv.aiphoto.model.ModelWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BabyOutingAlbumGenerator implements AlbumGenerator {
    private Context context;
    private ModelWrapper model;
    private AlbumConfig config;
    private AlbumCallback callback;

    @Override
    public void generate() {
        // Load the photo list
        List<DetailPhotoInfo> all = new PhotoLoader(context).load(config.getStartTime(), config.getEndTime());
        
        Album album = null;
        // With no photos the album stays null, and the callback still receives it with true as its
        // last argument.
        if (all.size() != 0) {
            model.classifyGroups(all);
            model.scoreNima(all);

            List<AlbumItem> outList = new ArrayList<>();
            for (DetailPhotoInfo info : all) {
                AlbumItem item = new AlbumItem();
                item.setType(1);
                item.setPath(info.path);
                String photoInfo = info.toString();
                item.setInfo(photoInfo);
                outList.add(item);
            }

            Map<String, String> seasonCode2Name = new HashMap<>();
            seasonCode2Name.put("baby_outing", "宝宝出行");

            String subTitle = config.getEndTime().get(1) + "年";

            String seasonFileName = config.getType();
            // Only the key baby_outing is mapped, so any other config type yields a null album
            // name.
            String albumName = seasonCode2Name.get(seasonFileName);
            String albumSubTitle = subTitle;
            AlbumItem cover = outList.size() > 0 ? outList.get(0) : null;
            album = new Album(config.getType(), albumName, albumSubTitle, "", cover, outList);
        }
        callback.onGenerateAlbum(album, config.getId(), true);
    }

    @Override
    public void init(AlbumConfig config, Context context, ModelWrapper model, String modelDir, AlbumCallback callback) {
        this.config = config;
        this.context = context;
        this.model = model;
        this.callback = callback;
        // Prepares the models this generator calls; each ensure call gets the model directory
        // except ensureIoDoor, which gets null.
        this.model.ensureMobilenet(modelDir);
        this.model.ensureNima(modelDir);
        this.model.ensureIoDoor(null);
    }

    @Override
    public AlbumConfig getConfig() {
        return config;
    }

    @Override
    public void generateRandom() {
    }
}
