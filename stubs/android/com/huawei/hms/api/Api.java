/*
 * Stand-in for the Huawei HMS SDK's Api: names a service a HuaweiApiClient is built for (here only
 * HuaweiPush.PUSH_API). Not the real SDK.
 */
package com.huawei.hms.api;

public class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
