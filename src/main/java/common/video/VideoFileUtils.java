/*
 * Static path helpers for cached videos. They check existence, turning empty paths and exceptions
 * into false, and build the fixed cache file name. They delete files, reporting success for empty
 * or missing paths, and derive a sibling audio path.
 */
package common.video;

import android.text.TextUtils;

import common.utils.FileUtils2;

import java.io.File;

public class VideoFileUtils {
    public static boolean fileExists(String path) {
        try {
            if (TextUtils.isEmpty(path)) {
                return false;
            }
            boolean ok = new File(path).exists();
            if (!ok) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 用于下载的缓存文件名, 添加固定的前后缀
     */
    public static String getVideoFileName(String video) {
        // For example, "abc" gives "hepaiabc.mp4".
        return "hepai" + video + ".mp4";
    }

    public static boolean deleteFile(String path) {
        boolean ok = true;
        // An empty path counts as a successful delete.
        if (TextUtils.isEmpty(path)){
            return ok;
        }
        try {
            File video = new File(path);
            if (video.exists()) {
                ok = video.delete();
            }
        } catch (Exception e) {
            // Failures during delete return false rather than throwing.
            ok = false;
            e.printStackTrace();
        }
        return ok;
    }

    /**
     * 根据video的缓存路径,生成对应的audio的缓存路径,都放在同一目录下
     */
    public static String getAudioPath(String video) {
        if (TextUtils.isEmpty(video)) {
            return "";
        }
        if (video.endsWith(".mp4")) {
            // replace rewrites every ".mp4" in the path, so "/c/v.mp4" becomes "/c/v_audio.aac".
            return video.replace(".mp4", "_audio.aac");
        } else {
            // Other names use the md5 of the whole path in the same folder, so "/c/v.mov" becomes
            // "/c/<md5>_audio.aac".
            String name = new File(video).getParent() + "/" + FileUtils2.md5(video) + "_audio.aac";
            return name;
        }
    }
}
