package com.baidu.ugc.ar.duar;

import android.text.TextUtils;

import com.baidu.ugc.ar.ArSettings;

import java.io.File;

/**
 * A filter of the DuAR engine (class type FILTER_CLASS_TYPE_DUAR). Its resource package is
 * downloaded from file (a url) and unpacked into getFolder(); getFilePath() is the local resource,
 * isResLoaded() tells whether it is there.
 */
public class DuFilterItem extends FilterItem {
    /** Url of the resource package. */
    public String file;
    private String mFilePath;

    /** Folder the resource is downloaded to. */
    public File getFolder() {
        return ArSettings.getArFilterFolder();
    }

    /**
     * The path set by setFilePath, else the folder the download unpacks the resource into:
     * getFolder()/id.
     */
    public String getFilePath() {
        if (!TextUtils.isEmpty(mFilePath)) {
            return mFilePath;
        }
        return new File(getFolder(), String.valueOf(id)).getAbsolutePath();
    }

    /** The engine's filter names the resource: a LUT filter (data type 1). */
    public void setFilePath(String filePath) {
        mFilePath = filePath;
        filter.a(getFilePath());
        setDataType(1);
    }

    public boolean isResLoaded() {
        return new File(getFilePath()).exists();
    }

    @Override
    public void parse(org.json.JSONObject json) {
        super.parse(json);
        if (json != null) {
            file = json.optString("file");
        }
        setFilePath(mFilePath);
    }
}
