/*
 * Callback that receives the context and whether a network is currently available.
 */
package com.smart.system.jjcommon.state;

import android.content.Context;

public interface NetworkChangeListener {
    void onNetworkChanged(Context context, boolean available);
}
