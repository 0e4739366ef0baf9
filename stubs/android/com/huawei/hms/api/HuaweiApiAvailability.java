/*
 * Stand-in for the Huawei HMS SDK's HuaweiApiAvailability: the stand-in services need nothing
 * installed or updated, so no connection error can be resolved by the user. Not the real SDK.
 */
package com.huawei.hms.api;

import android.app.Activity;

public class HuaweiApiAvailability {
    private static HuaweiApiAvailability instance;

    public static synchronized HuaweiApiAvailability getInstance() {
        if (instance == null) {
            instance = new HuaweiApiAvailability();
        }
        return instance;
    }

    /**
     * Always false here; HMS reports a missing or outdated HMS Core as resolvable by the user.
     */
    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    /** Nothing to resolve here (see isUserResolvableError). */
    public void resolveError(Activity activity, int errorCode, int requestCode) {
    }
}
