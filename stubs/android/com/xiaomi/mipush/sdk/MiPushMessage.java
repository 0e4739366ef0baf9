/*
 * Stand-in for the Xiaomi push SDK's MiPushMessage: a pushed message as the stand-in MiPushClient
 * hands it to the app's PushMessageReceiver. Not the real SDK.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
    private final String content;

    public MiPushMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "MiPushMessage{content=" + content + "}";
    }
}
