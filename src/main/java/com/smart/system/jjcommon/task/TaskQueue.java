package com.smart.system.jjcommon.task;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks in the order added on a fixed number of background threads.
 */
public class TaskQueue {
    private final ThreadPoolExecutor executor;

    public TaskQueue(int threads) {
        // Core and max sizes are equal and the queue is unbounded, so add never rejects a task;
        // extra tasks wait.
        executor = new ThreadPoolExecutor(threads, threads, 30L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), Executors.defaultThreadFactory());
        // Idle threads end after 30 s; the next task starts a new one.
        executor.allowCoreThreadTimeOut(true);
    }

    public Future<?> add(Task task) {
        return executor.submit(task);
    }

    /**
     * Drops the tasks still waiting; a task already running finishes.
     */
    public void cancelAll() {
        executor.getQueue().clear();
    }
}
