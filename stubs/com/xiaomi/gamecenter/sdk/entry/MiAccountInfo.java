package com.xiaomi.gamecenter.sdk.entry;

/**
 * Stand-in for the Xiaomi game-center SDK (a sign-in service): the signed-in account. The caller
 * reads nothing from it.
 */
public class MiAccountInfo {
}
