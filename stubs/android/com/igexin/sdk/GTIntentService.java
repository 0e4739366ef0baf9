/*
 * Stand-in for the Getui push SDK's GTIntentService: the base of the app's service that receives the
 * client id, messages and command results. The stand-in PushManager calls these methods directly on
 * the main Looper. Not the real SDK.
 */
package com.igexin.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends IntentService {

    public GTIntentService() {
        super("GTIntentService");
    }

    /** Gives an instance made by PushManager the context it runs in. */
    void attach(Context context) {
        attachBaseContext(context);
    }

    /** Nothing arrives by intent: PushManager calls the callbacks below. */
    @Override
    protected void onHandleIntent(Intent intent) {
    }

    /**
     * The stub's PushManager never calls this or onReceiveOnlineState, which Getui does report to
     * the service.
     */
    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientId);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage message);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);
}
