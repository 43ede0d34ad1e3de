/*
 * Distinct integer codes for the recording screen's states, numbered 1 to 13 but declared out of
 * numeric order. FollowRecordModule passes them to its status observers, so compare them by name
 * rather than by order.
 */
package com.baidu.ugc.ui.module;

public interface RecordStatus {
    int STATUS_PREPARED_NOTHING = 1; //视频没数据
    int STATUS_PREVIEW_LESS = 2; //视频有数据，但时间小于3s
    int STATUS_PREVIEW_EQUAL_OR_MORE = 3; //视频有数据，且时间大于等于3s
    int STATUS_COUNTING_DOWN = 4;
    int STATUS_BEGIN_RECORDING = 6; //开始录像了
    int STATUS_RECORDING_FIRST_FRAME_AVAILABLE_ON_THREAD_TEMPORARY = 7;
    int STATUS_RECORDING_ON_THREAD = 8;
    int STATUS_CANCEL_COUNT_DOWN_TEMPORARY = 5;
    int STATUS_RECORD_FINISH_TEMPORARY = 10;
    int STATUS_RECORD_DELETE_ONE_TEMPORARY = 11; //临时状态
    int STATUS_DELETE_ALL_TEMPORARY = 12; //临时状态
    int STATUS_DELETING = 9;
    int STATUS_DONE = 13; //最终状态
}
