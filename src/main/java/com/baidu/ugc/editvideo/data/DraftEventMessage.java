package com.baidu.ugc.editvideo.data;

/**
 * One draft save request sent through the editor's draft subject: obj1 says whether the user asked
 * to keep the draft, obj2 whether a toast is shown.
 */
public class DraftEventMessage {
    public Object obj1;
    public Object obj2;
}
