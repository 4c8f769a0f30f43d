package com.smart.system.jjcommon.net.api;

/**
 * 网络请求：api 异常
 */
public class ApiException extends Exception {

    /**
     * The code stays 0 only if a subclass bypasses both constructors. Every caller passes 1.
     */
    private int errorCode = 0;

    public ApiException(int errorCode, String error) {
        super(error);
        this.errorCode = errorCode;
    }

    public ApiException(int errorCode, Throwable throwable) {
        super(throwable);
        this.errorCode = errorCode;
    }
}
