package com.xiaomi.ad.mediation;

/**
 * Stand-in for the Xiaomi ad mediation SDK (an ad service): the error a failed load reports.
 */
public class MMAdError {
    public final int errorCode;
    public final String errorMessage;

    public MMAdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
