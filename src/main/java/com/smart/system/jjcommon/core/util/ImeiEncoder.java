package com.smart.system.jjcommon.core.util;

import com.smart.system.jjcommon.util.Md5Utils;

/**
 * Encodes the device id before it leaves the device: the id's MD5, so the raw id is not sent.
 */
public class ImeiEncoder {

    public static String encode(String imei) {
        // The same input always gives the same hex digest, so the encoded id stays stable across
        // requests.
        return Md5Utils.md5Hex(imei);
    }
}
