/*
 * Stand-in for the Getui push SDK's GTCmdMessage: the answer to a command (such as binding an alias)
 * that the stand-in PushManager hands to the app's GTIntentService. Not the real SDK.
 */
package com.igexin.sdk.message;

public class GTCmdMessage {
    private final int action;

    public GTCmdMessage(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
