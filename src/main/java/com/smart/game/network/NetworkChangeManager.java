/*
 * Watches the system connectivity broadcast and tells every registered listener whether a network
 * is available. register attaches the receiver to a Context; addListeners and each notification
 * are submitted as tasks to one shared TaskQueue instead of touching the set directly. When a
 * broadcast arrives, the receiver drops it if there are no listeners, otherwise reads availability
 * on the spot and queues a task that calls each listener with that value.
 */
package com.smart.game.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.smart.game.debug.DebugLogUtil;
import com.smart.system.jjcommon.task.Task;
import com.smart.system.jjcommon.task.TaskQueue;
import com.smart.system.jjcommon.util.NetworkTypeUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * 网络变化管理器
 */
public class NetworkChangeManager {
    public NetworkChangeManager() {

    }

    private static class SingletonHolder {
        private final static NetworkChangeManager instance = new NetworkChangeManager();
    }

    /**
     * Holder-class idiom: the instance is created the first time getInstance runs; the public
     * constructor can still make separate managers with their own sets.
     */
    public static NetworkChangeManager getInstance() {
        return SingletonHolder.instance;
    }

    // 监听实例集合
    private Set<NetworkListener> listeners = new HashSet<NetworkListener>();

    /**
     * Adding listeners and sending notifications both go through this one queue.
     */
    private TaskQueue taskQueue = new TaskQueue(1);

    private final String changeTaskName = "network_change";

    private final String addListenerTaskName = "network_add_listener";

    private final String removeListenerTaskName = "network_remove_listener";


    /**
     * 注册网络变化监听器
     *
     * @param context
     */
    public void register(final Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Only CONNECTIVITY_ACTION broadcasts are delivered to receiver; no notifications happen
        // until this has been called.
        context.registerReceiver(receiver, filter);
    }

    /**
     * 添加网络监听器
     *
     * @param newListeners
     */
    public void addListeners(final NetworkListener... newListeners) {
        // The set changes only when the queued task runs, not when this method returns; null
        // entries are skipped and duplicates collapse under HashSet equality.
        taskQueue.add(new Task(addListenerTaskName) {
            @Override
            protected void doWork() {
                for (NetworkListener networkListener : newListeners) {
                    if (networkListener != null) {
                        listeners.add(networkListener);
                    }
                }
            }
        });
    }

    /**
     * 网络广播接收器
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // Broadcasts with another action are logged and ignored, though the log text only
            // reports whether the intent was null.
            if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                DebugLogUtil.log("NetworkChangeManager", "onReceive, intent is null : " + (intent == null));
                return;
            }

            // A broadcast with no listeners is dropped and never replayed to listeners added
            // later.
            if (listeners == null || listeners.size() == 0) {
                DebugLogUtil.log("NetworkChangeManager", "onReceive, mListeners is null : " + (listeners == null));
                return;
            }

            DebugLogUtil.logDebug("NetworkChangeManager", "test onReceive");

            // Availability is read when the broadcast is received, so the queued task passes on
            // the state at that moment, not at run time.
            boolean networkState = NetworkTypeUtils.isNetworkAvailable(context);

            DebugLogUtil.logDebug("NetworkChangeManager", "test onReceive networkState:" + networkState);

            notifyNetworkChanged(context, networkState);

            DebugLogUtil.logDebug("NetworkChangeManager", "network change receiver is finish.");
        }
    };

    /**
     * 通知网络状态
     *
     * @param context
     * @param networkState
     */
    private void notifyNetworkChanged(final Context context, final boolean networkState) {
        taskQueue.add(new Task(changeTaskName) {
            @Override
            protected void doWork() {
                // Iterating a copy keeps later changes to listeners from affecting this round.
                Set<NetworkListener> tempListeners = new HashSet<NetworkListener>();
                tempListeners.addAll(listeners);
                for (NetworkListener networkListener : tempListeners) {
                    if (networkListener == null) {
                        DebugLogUtil.log("NetworkChangeManager", "one of mListeners is null.");
                        continue;
                    }
                    // A listener that throws is logged at WARN and the remaining listeners are
                    // still notified.
                    try {
                        networkListener.onNetworkChanged(context, networkState);
                        DebugLogUtil.logDebug("NetworkChangeManager", "listener : " + networkListener.toString());
                    } catch (Exception e) {
                        DebugLogUtil.logWarn("NetworkChangeManager", e);
                    }
                }
            }
        });
    }

}
