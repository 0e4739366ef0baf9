/*
 * Stand-in for the Huawei HMS SDK's PushReceiver: the base of the app's push receiver. The stand-in
 * HuaweiPush sends it broadcasts (actions com.huawei.android.push.intent.REGISTRATION and CLICK, as the
 * app's manifest declares) and onReceive hands each to onToken or onEvent. Not the real SDK.
 */
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class PushReceiver extends BroadcastReceiver {
    static final String ACTION_REGISTRATION = "com.huawei.android.push.intent.REGISTRATION";
    static final String ACTION_CLICK = "com.huawei.android.push.intent.CLICK";
    /** Extras of the stand-in's broadcasts besides those the app reads (pushMsg, pushNotifyId). */
    static final String EXTRA_TOKEN = "device_token";
    static final String EXTRA_EVENT = "event";

    public enum Event {
        NOTIFICATION_OPENED,
        NOTIFICATION_CLICK_BTN
    }

    /**
     * Only REGISTRATION and CLICK are handled here, so onPushMsg and onPushState are never called,
     * while HMS also delivers pass-through messages and push state to them.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        if (ACTION_REGISTRATION.equals(intent.getAction())) {
            onToken(context, extras.getString(EXTRA_TOKEN), extras);
        } else if (ACTION_CLICK.equals(intent.getAction())) {
            onEvent(context, Event.valueOf(extras.getString(EXTRA_EVENT)), extras);
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }

    public void onPushState(Context context, boolean pushState) {
    }
}
