package com.baidu.ugc.publish.upload;

import com.baidu.ugc.log.PageInfo;
import com.baidubce.services.bos.model.ObjectMetadata;

import java.io.File;

/**
 * Uploads the post's video to the bucket and key of its token reply. The token reply's media id
 * becomes the task's url, the id the publish request names the video by.
 */
public class UploadVideoTask extends UploadFileTask {

    /**
     * Media id and size of the last video uploaded.
     */
    private static HttpRequestPublishModule.VideoUploadModel sVideoUploadInfo;

    private boolean mJumpCompress;

    public UploadVideoTask(PageInfo pageInfo, String videoPath) {
        super(pageInfo);
        setFileName(videoPath);
        ObjectMetadata objectMetadata = new ObjectMetadata();
        objectMetadata.setContentType("video/mp4");
        setObjectMetadata(objectMetadata);
    }

    public static HttpRequestPublishModule.VideoUploadModel getVideoUploadInfo() {
        return sVideoUploadInfo;
    }

    /**
     * true sends the video as it is, without compressing it first.
     */
    public void setJumpCompress(boolean jumpCompress) {
        mJumpCompress = jumpCompress;
    }

    @Override
    public boolean handleCompress() {
        if (mJumpCompress) {
            setCompressFileName(getFileName());
        }
        return super.handleCompress();
    }

    @Override
    protected boolean innerUpload(File uploadFile) {
        if (mSTSInfo == null) {
            return false;
        }
        setBucketName(mSTSInfo.bucket);
        setBosKey(mSTSInfo.bosobject);
        if (!super.innerUpload(uploadFile)) {
            return false;
        }
        setUrl(mSTSInfo.mediaId);
        HttpRequestPublishModule.VideoUploadModel uploadInfo = new HttpRequestPublishModule.VideoUploadModel();
        uploadInfo.mediaId = mSTSInfo.mediaId;
        uploadInfo.size = String.valueOf(uploadFile.length());
        sVideoUploadInfo = uploadInfo;
        return true;
    }
}
