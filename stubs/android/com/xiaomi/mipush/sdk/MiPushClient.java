/*
 * Stand-in for the Xiaomi push SDK's MiPushClient: a plain push service on this device, with no
 * network. Registering gives a registration id made from the device and the app id; registering and
 * setting an alias answer through the app's PushMessageReceiver (broadcasts to this package, which
 * Android delivers on the main Looper). deliverNotification lets the host (a test) push a
 * notification to the app. Not the real SDK.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.UUID;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SET_ALIAS = "set-alias";
    public static final String COMMAND_UNSET_ALIAS = "unset-alias";

    /** The registration id while the app is registered, else null. */
    private static String regId;

    public static synchronized void registerPush(Context context, String appId, String appKey) {
        // Only appId feeds the id here, and appKey is ignored, while the real SDK sends both to
        // its push service when it registers.
        regId = makeRegId(context, appId);
        sendCommand(context, COMMAND_REGISTER, regId);
    }

    public static synchronized void unregisterPush(Context context) {
        regId = null;
    }

    /** Sets the alias for this registration; does nothing while the app is not registered. */
    public static synchronized void setAlias(Context context, String alias, String category) {
        if (regId == null || TextUtils.isEmpty(alias)) {
            return;
        }
        sendCommand(context, COMMAND_SET_ALIAS, alias);
    }

    /**
     * For the host (a test): pushes a notification with this content to the app's receiver
     * (onNotificationMessageArrived, then onNotificationMessageClicked when opened is true), as the
     * service would. Returns false, delivering nothing, while the app is not registered.
     */
    public static synchronized boolean deliverNotification(Context context, String content, boolean opened) {
        if (regId == null) {
            return false;
        }
        MiPushMessage message = new MiPushMessage(content);
        send(context, PushMessageReceiver.ACTION_MESSAGE_ARRIVED, PushMessageReceiver.KIND_ARRIVED, message);
        if (opened) {
            send(context, PushMessageReceiver.ACTION_RECEIVE_MESSAGE, PushMessageReceiver.KIND_CLICKED, message);
        }
        return true;
    }

    private static void sendCommand(Context context, String command, String argument) {
        MiPushCommandMessage answer = new MiPushCommandMessage(command, Collections.singletonList(argument), 0L);
        send(context, PushMessageReceiver.ACTION_RECEIVE_MESSAGE, PushMessageReceiver.KIND_COMMAND, answer);
    }

    private static void send(Context context, String action, String kind, Serializable message) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_KIND, kind);
        intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }

    /** A 32-digit hex id made from the device's ANDROID_ID, the app's package name and its push app id. */
    private static String makeRegId(Context context, String appId) {
        // The same device, package and app id always give the same id, a name-based MD5 UUID with
        // its dashes dropped, so registering again yields the old id; the real SDK gets its id
        // from the push service.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = "mipush:" + androidId + ":" + context.getPackageName() + ":" + appId;
        return UUID.nameUUIDFromBytes(seed.getBytes(Charset.forName("UTF-8"))).toString().replace("-", "");
    }
}
