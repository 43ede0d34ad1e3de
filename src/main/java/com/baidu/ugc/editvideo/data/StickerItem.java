package com.baidu.ugc.editvideo.data;

/**
 * A sticker used while a recorded segment was shot; the progress bar keeps one per segment.
 */
public class StickerItem {
}
