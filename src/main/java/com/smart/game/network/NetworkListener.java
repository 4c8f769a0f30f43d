/*
 * Callback interface that receives the context and the new connectivity state whenever the network
 * changes.
 */
package com.smart.game.network;

import android.content.Context;

/**
 * 网络状态变化监听，由NetworkChangeManager通知
 */
public interface NetworkListener {
    void onNetworkChanged(Context context, boolean networkState);
}
