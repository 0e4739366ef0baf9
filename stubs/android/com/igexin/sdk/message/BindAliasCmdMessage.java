/*
 * Stand-in for the Getui push SDK's BindAliasCmdMessage: the answer to PushManager.bindAlias
 * (action 10010), with the request's serial number and a result code ("0" is success).
 * Not the real SDK.
 */
package com.igexin.sdk.message;

public class BindAliasCmdMessage extends GTCmdMessage {
    private final String sn;
    private final String code;

    public BindAliasCmdMessage(String sn, String code) {
        super(10010);
        this.sn = sn;
        this.code = code;
    }

    public String getSn() {
        return sn;
    }

    public String getCode() {
        return code;
    }
}
