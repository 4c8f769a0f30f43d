package com.smart.system.jjcommon.task;

/**
 * A single background thread for work that must not run concurrently with itself (alarm set-up,
 * log uploads).
 */
public class SafeTaskManager {
    private static final SafeTaskManager sInstance = new SafeTaskManager();
    /**
     * One thread, so tasks run one at a time in the order added.
     */
    private final TaskQueue queue = new TaskQueue(1);

    public static SafeTaskManager getInstance() {
        return sInstance;
    }

    public void addTask(Task task) {
        queue.add(task);
    }
}
