/*
 * Stand-in for the Huawei HMS SDK's Status: the outcome of a call to an HMS service; SUCCESS (code 0)
 * is the one success value, any other code is a failure. Not the real SDK.
 */
package com.huawei.hms.support.api.client;

public class Status {
    public static final Status SUCCESS = new Status(0);

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
