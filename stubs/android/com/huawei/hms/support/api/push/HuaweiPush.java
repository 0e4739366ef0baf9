/*
 * Stand-in for the Huawei HMS SDK's HuaweiPush: a plain push service on this device, with no
 * network. getToken on a connected client gives a token made from the device; it comes back in the
 * TokenResult and reaches the app's PushReceiver.onToken (a broadcast to this package, which Android
 * delivers on the main Looper). openNotification lets the host (a test) open a pushed notification.
 * Not the real SDK.
 */
package com.huawei.hms.support.api.push;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.huawei.hms.api.Api;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.Status;

import java.nio.charset.Charset;
import java.util.UUID;

public class HuaweiPush {
    public static final Api PUSH_API = new Api("HuaweiPush.API");
    public static final PushApi HuaweiPushApi = new PushApi();

    /** The token given to the app, null until getToken succeeds. */
    private static String token;

    public static class PushApi {
        /**
         * Fails (a non-SUCCESS status, no token) unless the client was built with PUSH_API and is
         * connected.
         */
        public PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            if (client == null || !client.hasApi(PUSH_API) || !client.isConnected()) {
                return new PendingResult<>(new TokenResult(new Status(1), null));
            }
            Context context = client.getContext();
            String issued;
            synchronized (HuaweiPush.class) {
                // Unlike HMS, whose tokens come from its servers, this stub derives the token from
                // the device and package, so every call on one device gives the same token.
                token = makeToken(context);
                issued = token;
            }
            Intent intent = new Intent(PushReceiver.ACTION_REGISTRATION);
            intent.setPackage(context.getPackageName());
            intent.putExtra(PushReceiver.EXTRA_TOKEN, issued);
            context.sendBroadcast(intent);
            return new PendingResult<>(new TokenResult(Status.SUCCESS, new TokenResp(issued)));
        }
    }

    /**
     * For the host (a test): the user opens a pushed notification carrying this message; the app's
     * PushReceiver.onEvent gets NOTIFICATION_OPENED with extras pushMsg and pushNotifyId. Returns
     * false, delivering nothing, while the app holds no token.
     */
    public static synchronized boolean openNotification(Context context, String pushMsg, int notifyId) {
        if (token == null) {
            return false;
        }
        Intent intent = new Intent(PushReceiver.ACTION_CLICK);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushReceiver.EXTRA_EVENT, PushReceiver.Event.NOTIFICATION_OPENED.name());
        intent.putExtra("pushMsg", pushMsg);
        intent.putExtra("pushNotifyId", notifyId);
        context.sendBroadcast(intent);
        return true;
    }

    /** A 32-digit hex token made from the device's ANDROID_ID and the app's package name. */
    private static String makeToken(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = "hms:" + androidId + ":" + context.getPackageName();
        return UUID.nameUUIDFromBytes(seed.getBytes(Charset.forName("UTF-8"))).toString().replace("-", "");
    }
}
