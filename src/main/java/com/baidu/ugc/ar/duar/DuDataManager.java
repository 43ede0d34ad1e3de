package com.baidu.ugc.ar.duar;

import com.baidu.ugc.ar.ArSettings;
import com.baidu.ugc.ar.DuFileStickerManager;
import com.baidu.ugc.ar.fu.FuFaceItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The Baidu AR resources kept on the device: stickers in the AR sticker folder and filters in a
 * folder of filter folders (the face-param debug mode reads these).
 */
public class DuDataManager {
    private static DuDataManager sInstance;

    public static synchronized DuDataManager getInstance() {
        if (sInstance == null) {
            sInstance = new DuDataManager();
        }
        return sInstance;
    }

    /** The Baidu AR stickers found in the local sticker folder. */
    public List<FuFaceItem> loadArFaceRes() {
        return DuFileStickerManager.getIntance().getLocalFileFaceStickers(ArSettings.AR_BRAND_BD);
    }

    /**
     * One DuFilterItem per sub folder of root, named and identified by the folder's name, its
     * resource being the folder. An empty list when root holds no folder.
     */
    public List<FilterItem> parseFilterFromFolder(File root) {
        List<FilterItem> list = new ArrayList<>();
        File[] folders = root.listFiles();
        if (folders == null) {
            return list;
        }
        for (File folder : folders) {
            if (folder.isDirectory()) {
                DuFilterItem item = new DuFilterItem();
                item.id = folder.getName();
                item.name = folder.getName();
                item.setFilePath(folder.getAbsolutePath());
                list.add(item);
            }
        }
        return list;
    }
}
