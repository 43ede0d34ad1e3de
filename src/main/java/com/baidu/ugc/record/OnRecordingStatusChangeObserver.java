package com.baidu.ugc.record;

/**
 * Follows the recording status of a follow shoot (the record module's status codes), with the
 * recorded length at the time of the change.
 */
public interface OnRecordingStatusChangeObserver {

    void onStatusChanged(int status, Condition condition);

    class Condition {
        /** The recorded length in ms. */
        public long videoRecordDuration;
        /** Whether the change comes from the user pressing the record button. */
        public boolean isPressedRecord;

        public Condition(long videoRecordDuration) {
            this.videoRecordDuration = videoRecordDuration;
        }
    }
}
