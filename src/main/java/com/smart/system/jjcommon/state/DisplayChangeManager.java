/*
 * Turns power-state changes of the default display into on and off callbacks. register records the
 * current state and subscribes to DisplayManager. Each onDisplayChanged for the default display
 * compares the new state with lastDisplayState. On a real switch to ON or OFF, it queues a task on
 * a TaskQueue built with 1, and that task calls every registered listener. Listeners can be added
 * or removed at any time through a CopyOnWriteArraySet, and each dispatch works on its own copy of
 * that set.
 */
package com.smart.system.jjcommon.state;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;

import com.smart.system.jjcommon.task.Task;
import com.smart.system.jjcommon.task.TaskQueue;
import com.smart.system.jjcommon.log.AdLog;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 亮灭屏状态的变化管理器。
 */
public class DisplayChangeManager implements DisplayManager.DisplayListener {
    private static volatile DisplayChangeManager instance;
    private Context context;
    /**
     * Only ON and OFF are stored here. Other states, such as doze, leave it unchanged, so ON, then
     * doze, then ON again produces no second ON callback.
     */
    private int lastDisplayState;
    private Set<DisplayStateListener> listeners = new CopyOnWriteArraySet<>();
    private boolean registered = false;
    private TaskQueue taskPool = new TaskQueue(1);
    /**
     * Times of the last switches, in epoch milliseconds; 0 until a switch happens.
     */
    private long lastDisplayOffTime = 0;
    private long lastDisplayOnTime = 0;

    private DisplayChangeManager(Context context) {
        this.context = context;
    }

    public static DisplayChangeManager getInstance(Context context) {
        if (null == instance) {
            synchronized (DisplayChangeManager.class) {
                if (null == instance) {
                    instance = new DisplayChangeManager(context);
                }
            }
        }

        return instance;
    }

    /**
     * 监听亮灭屏变化。
     */
    public void register() {
        // Repeat calls return early. If the display service or the default display is missing,
        // registered stays false and a later call can try again.
        if (registered) {
            return;
        }
        DisplayManager displayManager;

        if (null == (displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE))) {
            return;
        }

        Display display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
        if (null == display) {
            return;
        }
        // Reading the state before subscribing means the first change event is compared against
        // the real current state rather than against 0.
        lastDisplayState = getDisplayState();
        // A null handler delivers callbacks on the Looper of the thread that calls register.
        displayManager.registerDisplayListener(this, null);
        registered = true;
    }

    @Override
    public void onDisplayAdded(final int displayId) {

    }

    @Override
    public void onDisplayChanged(int displayId) {
        if (displayId != Display.DEFAULT_DISPLAY) {
            return;
        }
        int currentState = getDisplayState();
        AdLog.debug("DisplayChangeManager", "screen state changed " + currentState);
        switch (currentState) {
            case Display.STATE_ON:
                if (lastDisplayState != Display.STATE_ON) {
                    lastDisplayState = Display.STATE_ON;
                    lastDisplayOnTime = System.currentTimeMillis();
                    // Listeners run later from the queue, not inside this display callback.
                    notifyDisplayOn();
                }
                break;

            case Display.STATE_OFF:
                if (lastDisplayState != Display.STATE_OFF) {
                    lastDisplayState = Display.STATE_OFF;
                    lastDisplayOffTime = System.currentTimeMillis();
                    notifyDisplayOff();
                }
                break;

            default:
                AdLog.debug("DisplayChangeManager", "display state changed state = " + currentState);
                break;
        }

    }

    @Override
    public void onDisplayRemoved(final int displayId) {

    }

    private void notifyDisplayOff() {
        taskPool.add(new Task("display_off") {
            @Override
            protected void doWork() {
                // Copying the set before iterating lets listeners add or remove themselves during
                // dispatch; a listener added after the copy misses this event.
                Set<DisplayStateListener> tmpListeners = new HashSet<>();
                tmpListeners.addAll(listeners);
                for (DisplayStateListener listener : tmpListeners) {
                    if (null == listener) {
                        AdLog.error("DisplayChangeManager", "one of mListeners is null.");
                        continue;
                    }
                    // An exception from one listener is logged and the loop continues, so the
                    // remaining listeners still run.
                    try {
                        listener.onDisplayStateChanged(Display.STATE_OFF);
                        AdLog.debug("DisplayChangeManager", "listener : " +listener.toString());
                    } catch (Exception e) {
                        AdLog.error("DisplayChangeManager", e);
                    }
                }
            }
        });

    }


    private void notifyDisplayOn() {
        taskPool.add(new Task("display_on") {
            @Override
            protected void doWork() {
                Set<DisplayStateListener> tmpListeners = new HashSet<>();
                tmpListeners.addAll(listeners);
                for (DisplayStateListener listener : tmpListeners) {
                    if (null == listener) {
                        AdLog.error("DisplayChangeManager", "one of mListeners is null.");
                        continue;
                    }
                    try {
                        listener.onDisplayStateChanged(Display.STATE_ON);
                        AdLog.debug("DisplayChangeManager", "listener : " +listener.toString());
                    } catch (Exception e) {
                        AdLog.error("DisplayChangeManager", e);
                    }
                }
            }
        });
    }


    /**
     * 返回默认屏幕的状态，获取失败时返回 0。
     */
    private int getDisplayState() {
        DisplayManager displayManager;
        if (null == (displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE))) {
            return Display.STATE_UNKNOWN;
        }

        Display display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
        if (null == display) {
            return Display.STATE_UNKNOWN;
        }

        return display.getState();
    }

    /**
     * Null arguments are skipped, and a listener already present is not added twice. A new
     * listener is seen by any dispatch task that has not yet copied the set.
     */
    public void addListener(DisplayStateListener... listeners) {
        for (DisplayStateListener listener : listeners) {
            if (null != listener) {
                this.listeners.add(listener);
            }
        }
    }

    public void removeListener(DisplayStateListener listener) {
        listeners.remove(listener);
    }

    public interface DisplayStateListener {
        void onDisplayStateChanged(int state);
    }
}
