package com.baidu.searchbox.util.task;

/**
 * A task model
 */
public abstract class Task {
    /**
     * the enum used to define the thread to run this task
     */
    public enum RunningStatus {
        WORK_THREAD,
        UI_THREAD
    }

    /**
     * A enum of Status
     */
    public enum Status {
        PENDING,
        RUNNING,
        FINISHED,
    }

    private int taskId;
    private String taskName;

    @Override
    public String toString() {
        // The Object.toString() suffix tells apart tasks that share a name and id.
        return "name = " + taskName + "  id = " + taskId + "  " + super.toString();
    }
}
