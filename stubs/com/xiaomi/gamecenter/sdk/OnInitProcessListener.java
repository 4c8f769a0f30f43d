package com.xiaomi.gamecenter.sdk;

import java.util.List;

/**
 * Stand-in for the Xiaomi game-center SDK (a sign-in service): the init callback.
 */
public interface OnInitProcessListener {
    void finishInitProcess(List<String> list, int code);

    void onMiSplashEnd();
}
