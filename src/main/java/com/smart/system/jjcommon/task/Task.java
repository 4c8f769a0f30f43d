package com.smart.system.jjcommon.task;

import com.smart.system.jjcommon.log.AdLog;

/**
 * A named unit of background work; an exception thrown by doWork is logged, not propagated.
 */
public abstract class Task implements Runnable {
    private final String name;

    public Task() {
        this("task");
    }

    public Task(String name) {
        this.name = name;
    }

    /**
     * final so a subclass cannot skip the catch; only Exception is caught, and an Error still
     * propagates.
     */
    @Override
    public final void run() {
        try {
            doWork();
        } catch (Exception e) {
            AdLog.error("Task", name, e);
        }
    }

    protected abstract void doWork();
}
