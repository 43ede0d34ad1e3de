// Stands in for the Baidu Cloud (BCE) SDK's BOS object metadata (content type of an upload).
package com.baidubce.services.bos.model;

public class ObjectMetadata {
    private String contentType;

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType;
    }
}
