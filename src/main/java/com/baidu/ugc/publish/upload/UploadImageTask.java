package com.baidu.ugc.publish.upload;

import com.baidu.ugc.log.PageInfo;
import com.baidubce.services.bos.model.ObjectMetadata;

import java.io.File;

/**
 * Uploads one image (a cover) to BOS; its address is the cover URL of the token reply.
 */
public class UploadImageTask extends UploadFileTask {

    public UploadImageTask(PageInfo pageInfo, String imagePath) {
        super(pageInfo);
        setFileName(imagePath);
        ObjectMetadata objectMetadata = new ObjectMetadata();
        objectMetadata.setContentType("image/jpeg");
        setObjectMetadata(objectMetadata);
    }

    @Override
    protected boolean innerUpload(File uploadFile) {
        if (!super.innerUpload(uploadFile)) {
            return false;
        }
        setUrl(getCoverUrl());
        return true;
    }
}
