package com.baidu.ugc.editvideo.record;

/**
 * Output settings shared by the recorder and the composer. The video size is not final: the editor
 * sets it (1280x720) before a landscape edit goes to publishing, and later readers take it from
 * here.
 */
public class RecordConstants {
    public static int VIDEO_CONSTANT_WIDTH = 720;
    public static int VIDEO_CONSTANT_HEIGHT = 1280;
}
