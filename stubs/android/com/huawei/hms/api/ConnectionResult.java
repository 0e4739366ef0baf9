/*
 * Stand-in for the Huawei HMS SDK's ConnectionResult: why a HuaweiApiClient could not connect.
 * The stand-in client always connects, so it makes none. Not the real SDK.
 */
package com.huawei.hms.api;

public class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
