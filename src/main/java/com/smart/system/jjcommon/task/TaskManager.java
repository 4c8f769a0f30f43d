/*
 * Offers one process-wide TaskQueue with two threads, so tasks added here may run two at a time
 * and need not finish in the order added.
 */
package com.smart.system.jjcommon.task;

/**
 * The shared background queue of the SDK.
 */
public class TaskManager {
    private static final TaskManager sInstance = new TaskManager();
    private final TaskQueue queue = new TaskQueue(2);

    public static TaskManager getInstance() {
        return sInstance;
    }

    public void addTask(Task task) {
        queue.add(task);
    }
}
