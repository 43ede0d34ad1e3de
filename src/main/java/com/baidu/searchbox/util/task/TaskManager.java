package com.baidu.searchbox.util.task;

import com.baidu.searchbox.common.util.FeatureFlags;

import java.util.HashMap;

/**
 * This class is a task manager
 */
public class TaskManager {
    /**
     * A enum of task manager's State
     */
    public enum State {
        NEW,
        RUNNING,
        PAUSED,
        FINISHED,
        READY,
    }

    /**
     * A enum of task manager's Status
     */
    public enum TaskManagerState {
        CONTINUE,
        PAUSE,
    }



    /**
     * Managers keyed by name; putting a duplicate name replaces the earlier entry.
     */
    private static HashMap<String, TaskManager> managers = new HashMap<>();


    /**
     * Fixed at class load; later changes to FeatureFlags.enabled have no effect.
     */
    private static final boolean enabled = true && FeatureFlags.enabled;

    private String name;

    private State state;


    @Override
    public String toString() {
        return "Name = " + name + "  State = " + state +"  " + super.toString();
    }


}
