// Stand-in for the AI photo SDK's error type (com.baidu.feedcv.aiphoto.api.AiPhotoException).
package com.baidu.feedcv.aiphoto.api;

public class AiPhotoException extends Exception {
    public AiPhotoException(String message) {
        super(message);
    }
}
