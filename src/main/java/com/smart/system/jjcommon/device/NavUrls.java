/*
 * Public, mutable base URLs for the test service and the production service.
 */
package com.smart.system.jjcommon.device;

public class NavUrls {
    public static String testNavUrl = "http://test.service-host.example/";
    public static String navUrl = "http://api.service-host.example/";
}
