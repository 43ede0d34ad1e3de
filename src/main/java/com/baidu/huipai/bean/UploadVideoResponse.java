package com.baidu.huipai.bean;

import com.baidu.commonlib.INonProguard;
import com.baidu.commonlib.common.bean.ResHeader;
import com.google.gson.JsonObject;

/**
 * The reply to one part of a video upload (VideoUploadAPI/addVideoMutiPart): header status 0 when
 * the part was taken; body data is the server's JSON object about the upload.
 */
public class UploadVideoResponse implements INonProguard {
    private ResHeader header;
    private Body body;

    public ResHeader getHeader() {
        return header;
    }

    public Body getBody() {
        return body;
    }

    public static class Body implements INonProguard {
        private JsonObject data;

        public JsonObject getData() {
            return data;
        }
    }
}
