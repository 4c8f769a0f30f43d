/*
 * Reports test or debug mode by whether a marker file exists in a fixed folder under the SD card
 * directory, checked afresh on each call.
 */
package com.smart.game.environment;

import com.smart.game.util.FileUtils;

/**
 * 测试环境标志
 */
public class EnvironmentFlags {

    public static boolean isTestEnvironment() {
        return FileUtils.exists(SdCardPaths.getSdCardDirectory() + "Smart_System_Environment_Config/Smart_game_test");
    }

    public static boolean isDebugEnvironment() {
        return FileUtils.exists(SdCardPaths.getSdCardDirectory() + "Smart_System_Environment_Config/Smart_game_debug");
    }

}
