/*
 * Stand-in for the Huawei HMS SDK's token response: the push token inside a TokenResult.
 * Not the real SDK.
 */
package com.huawei.hms.support.api.push;

public class TokenResp {
    private final String token;

    public TokenResp(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
