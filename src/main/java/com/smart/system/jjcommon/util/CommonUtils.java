package com.smart.system.jjcommon.util;

import okhttp3.Response;

public class CommonUtils {

    /**
     * Closes the response, if any, ignoring a failure to close.
     */
    public static void closeQuietly(Response response) {
        if (response == null) {
            return;
        }
        try {
            response.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Whether the class can be loaded, so an optional SDK can be skipped when it is absent.
     */
    public static boolean isClassAvailable(String className) {
        try {
            // Loading also runs the class's static initialiser.
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
