/*
 * Stand-in for the Getui push SDK's UnBindAliasCmdMessage: the answer to unbinding an alias
 * (action 10011), with the request's serial number and a result code ("0" is success).
 * Not the real SDK.
 */
package com.igexin.sdk.message;

public class UnBindAliasCmdMessage extends GTCmdMessage {
    private final String sn;
    private final String code;

    public UnBindAliasCmdMessage(String sn, String code) {
        super(10011);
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
