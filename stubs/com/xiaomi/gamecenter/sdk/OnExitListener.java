package com.xiaomi.gamecenter.sdk;

/**
 * Stand-in for the Xiaomi game-center SDK (a sign-in service): the exit dialog's answer.
 */
public interface OnExitListener {
    void onExit(int code);
}
