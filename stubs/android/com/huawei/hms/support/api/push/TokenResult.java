/*
 * Stand-in for the Huawei HMS SDK's TokenResult: the answer to HuaweiPush.HuaweiPushApi.getToken.
 * Not the real SDK.
 */
package com.huawei.hms.support.api.push;

import com.huawei.hms.support.api.client.Status;

public class TokenResult {
    private final Status status;
    private final TokenResp tokenRes;

    public TokenResult(Status status, TokenResp tokenRes) {
        this.status = status;
        this.tokenRes = tokenRes;
    }

    public Status getStatus() {
        return status;
    }

    /** The token; null when the status is not SUCCESS. */
    public TokenResp getTokenRes() {
        return tokenRes;
    }
}
