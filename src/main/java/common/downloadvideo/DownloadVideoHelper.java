/*
 * Builds and checks the cache file names for downloaded videos and their extracted audio. Names
 * come from VLogUtils.md5 of the video address with its query cut off, plus the affixes added by
 * getFileSuffix and getAudioSuffix, inside the external cache's video folder. isAudioExtract and
 * getAudioSavePath must therefore build the same path.
 */
package common.downloadvideo;

import android.content.Context;
import android.text.TextUtils;

import common.utils.VLogUtils;

import java.io.File;

public class DownloadVideoHelper {

    /**
     * Returns false for an empty path, a missing file or any exception; File.exists also holds for
     * a directory.
     */
    public static boolean fileIsExists(String strFile){
        try{
            if (TextUtils.isEmpty(strFile)){
                return false;
            }
            File f=new File(strFile);
            if(!f.exists()) {
                return false;
            }

        }catch (Exception e){
            return false;
        }
        return true;
    }

    /**
     * 根据url的md5返回要保存的文件名
     * @param md5Name
     * @return
     */
    public static String getFileSuffix(String md5Name){
        // For md5Name abc this gives the fixed prefix followed by abc.mp4; DownloadVideoManager
        // uses it for both the cache name and the download task name.
        return "hepai"+md5Name+".mp4";
    }

    /**
     * 根据url的md5返回要保存的音频名称
     * @param  md5Name
     * @return
     */
    public static String getAudioSuffix(String md5Name){
        return "hepai"+md5Name+"_audio.aac";
    }

    /**
     * 删除文件
     * @param filePath 需要删除的文件路径
     */
    public static boolean deleteFile(String filePath){
        // Starts true, so an empty path or a file that is already gone counts as deleted; only a
        // failed delete or an exception returns false.
        boolean isSuccess = true;
        if (TextUtils.isEmpty(filePath)){
            return isSuccess;
        }
        try{
            File file = new File(filePath);
            if (file.exists()) {
                isSuccess = file.delete();
            }
        }catch (Exception e){
            isSuccess = false;
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * 视频是否已经提取了音频
     * @param context 上下文
     * @param video 视频的url或者路径，url需要将?及后面的东西去掉
     * @return 是否已经提取了音频
     */
    public static boolean isAudioExtract(Context context, String video) {
        if (context == null || TextUtils.isEmpty(video)){
            return false;
        }
        if ( context.getExternalCacheDir() != null && context.getExternalCacheDir().exists()){
            // Splitting on a literal ? keeps only the part before the query, so a.mp4?t=1 and
            // a.mp4?t=2 map to the same audio file.
            String fileName = VLogUtils.md5(video.split("[?]")[0]);
            File file = new File(context.getExternalCacheDir(),"video"+"/"+getAudioSuffix(fileName));
            String audioPath = file.getAbsolutePath();
            if (fileIsExists(audioPath)){
                return true;
            }
        }
        return false;
    }

    /**
     * 获取提取的音频的保存路径
     * @param context 上下文
     * @param video 视频的url或者路径，url需要将?及后面的东西去掉
     * @return 音频的路径
     */
    public static String getAudioSavePath(Context context, String video) {
        if (context == null || TextUtils.isEmpty(video)){
            return "";
        }
        // Only builds the path: the file and the video folder may not exist yet, and an empty
        // string means there is no context, no video or no external cache.
        if (context.getExternalCacheDir() != null && context.getExternalCacheDir().exists()) {
            String fileName = VLogUtils.md5(video.split("[?]")[0]);
            File file = new File(context.getExternalCacheDir(), "video" + "/" + getAudioSuffix(fileName));
            return file.getAbsolutePath();
        }
        return "";
    }

    public static String generateAudioPath(String videoPath) {
        if (TextUtils.isEmpty(videoPath)){
            return "";
        }
        String audioPath;
        // String.replace swaps every .mp4 in the path, so /d/a.mp4 becomes /d/a_audio.aac beside
        // the video.
        if (videoPath.endsWith(".mp4")){
            audioPath = videoPath.replace(".mp4", "_audio.aac");
        }else {
            File file = new File(videoPath);
            // Other names hash the whole path, query included, and put the audio in the video's
            // parent folder.
            String md5Name = VLogUtils.md5(videoPath);
            audioPath = file.getParent() + "/" + md5Name + "_audio.aac";
        }
        return audioPath;
    }
}
