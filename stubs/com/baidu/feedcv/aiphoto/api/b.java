// Stand-in for the AI photo SDK's album callback (com.baidu.feedcv.aiphoto.api.b): an album
// generated for a type (isFinal false for a preview), or the type failed.
package com.baidu.feedcv.aiphoto.api;

public interface b {
    void onGenerateAlbum(a album, String type, boolean isFinal);

    void onFail(String type, AiPhotoException exception);
}
