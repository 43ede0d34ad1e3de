package com.baidu.ugc.editvideo.filter;

/**
 * The beauty level used while a recorded segment was shot; the progress bar keeps one per segment.
 */
public class BeautyLevel {
}
