/*
 * Stand-in for the Huawei HMS SDK's ResultCallback: receives the result of a PendingResult.
 * Not the real SDK.
 */
package com.huawei.hms.support.api.client;

public interface ResultCallback<R> {
    void onResult(R result);
}
