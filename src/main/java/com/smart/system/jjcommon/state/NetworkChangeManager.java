/*
 * Forwards system connectivity broadcasts to NetworkChangeListener callbacks. register attaches a
 * receiver for CONNECTIVITY_ACTION. On each broadcast, the receiver checks availability through
 * NetworkTypeUtils and queues a notify task on a TaskQueue built with 1. addListener and
 * removeListener are queued on that same queue rather than applied at once. unregister clears the
 * listeners, detaches the receiver and cancels the queue.
 */
package com.smart.system.jjcommon.state;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.smart.system.jjcommon.task.Task;
import com.smart.system.jjcommon.task.TaskQueue;
import com.smart.system.jjcommon.util.NetworkTypeUtils;
import com.smart.system.jjcommon.log.AdLog;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 网络变化的相关管理器。
 */
public class NetworkChangeManager {
    private final String changeTaskName = "network_change";
    private final String addListenerTaskName = "network_add_listener";
    private final String removeListenerTaskName = "network_remove_listener";
    /**
     * Guards against registering the receiver twice, and against unregistering one that was never
     * registered, which Context rejects with an exception.
     */
    private boolean registered = false;
    private Set<NetworkChangeListener> listeners = new CopyOnWriteArraySet<>();
    private TaskQueue taskPool = new TaskQueue(1);
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (null == intent || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                AdLog.error("NetworkChangeManager", "onReceive, intent is null : " + (null == intent));
                return;
            }
            // This check reads the set on the broadcast thread, while addListener is queued. A
            // broadcast that arrives before a queued add has run therefore finds no listeners and
            // is dropped.
            if (null == listeners || 0 == listeners.size()) {
                AdLog.error("NetworkChangeManager", "onReceive, mListeners is null : " + (null == listeners));
                return;
            }

            // Availability is read when the broadcast arrives, not when the queued task runs, so
            // listeners get the state as of that broadcast.
            final boolean available = NetworkTypeUtils.isNetworkAvailable(context);
            AdLog.debug("NetworkChangeManager", "network state:" + available);
            notifyListeners(context, available);
            AdLog.debug("NetworkChangeManager", "network change receiver finish.");
        }
    };

    public NetworkChangeManager() {
    }

    /**
     * The holder class creates the shared instance on the first call, and class loading provides
     * the locking.
     */
    public static NetworkChangeManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Must receive the same context that was given to register, since the receiver is unregistered
     * from it. Listeners are cleared before the receiver is detached, and a failure in cancelAll
     * is only printed.
     */
    public void unregister(Context context) {
        listeners.clear();
        if (registered) {
            AdLog.debug("NetworkChangeManager", "unregisterReceiver ->");
            context.unregisterReceiver(receiver);
            registered = false;
        }

        try {
            AdLog.debug("NetworkChangeManager", "stop networkChangeTaskPool");
            taskPool.cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void register(Context context) {
        if (registered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(receiver, filter);
        registered = true;
    }

    public void addListener(final NetworkChangeListener... newListeners) {
        // Takes effect when the queued task runs; null entries are skipped and the set ignores
        // duplicates.
        taskPool.add(new Task(addListenerTaskName) {
            @Override
            protected void doWork() {
                for (NetworkChangeListener listener : newListeners) {
                    if (null != listener) {
                        listeners.add(listener);
                    }
                }
            }
        });
    }

    public void removeListener(final NetworkChangeListener listener) {
        taskPool.add(new Task(removeListenerTaskName) {
            @Override
            protected void doWork() {
                listeners.remove(listener);
            }
        });
    }

    private void notifyListeners(final Context context, final boolean networkState) {
        taskPool.add(new Task(changeTaskName) {
            @Override
            protected void doWork() {
                // Dispatch works on a copy of the set, and an exception from one listener is
                // logged so the others still run.
                Set<NetworkChangeListener> tmpListeners = new HashSet<>();
                tmpListeners.addAll(listeners);
                for (NetworkChangeListener listener : tmpListeners) {
                    if (null == listener) {
                        AdLog.error("NetworkChangeManager", "one of mListeners is null.");
                        continue;
                    }
                    try {
                        listener.onNetworkChanged(context, networkState);
                        AdLog.debug("NetworkChangeManager", "listener : " +listener.toString());
                    } catch (Exception e) {
                        AdLog.error("NetworkChangeManager", e);
                    }
                }
            }
        });
    }

    private static class InstanceHolder {
        private static final NetworkChangeManager INSTANCE = new NetworkChangeManager();
    }
}
