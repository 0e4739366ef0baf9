/*
 * Stand-in for the Getui push SDK's PushManager: a plain push service on this device, with no
 * network. Once the app has initialized it and registered its GTIntentService, the service hands
 * that service a client id made from the device; alias binding answers through the same service,
 * and deliverMessage lets the host (a test) push a pass-through message to it. Everything reaches
 * the app's service on the main Looper. Not the real SDK.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.igexin.sdk.message.BindAliasCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.nio.charset.Charset;
import java.util.UUID;

public class PushManager {
    private static PushManager instance;

    private Context context;
    private Class<?> serviceClass;
    private Class<? extends GTIntentService> intentServiceClass;
    private boolean running;
    private String clientId;
    /** Numbers the alias requests and the delivered messages. */
    private int sequence;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /** Starts the app's push service and the push service itself. */
    public synchronized void initialize(Context context, Class<?> userServiceClass) {
        this.context = context.getApplicationContext();
        this.serviceClass = userServiceClass;
        if (userServiceClass != null) {
            this.context.startService(new Intent(this.context, userServiceClass));
        }
        running = true;
        // Unlike Getui, whose client id comes from its servers after registration, this id is
        // derived from the device and package and is the same every time.
        clientId = makeClientId(this.context);
        sendClientId();
    }

    public synchronized void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
        this.intentServiceClass = serviceClass;
        sendClientId();
    }

    public synchronized void stopService(Context context) {
        running = false;
        if (serviceClass != null) {
            this.context.stopService(new Intent(this.context, serviceClass));
        }
    }

    /** Binds the alias to this client; the result reaches the app's service as action 10010, code "0". */
    public synchronized boolean bindAlias(Context context, String alias) {
        if (!running || intentServiceClass == null || TextUtils.isEmpty(alias)) {
            return false;
        }
        // Every non-empty alias is answered with code "0" here, while Getui can answer a bind with
        // a failure code.
        final BindAliasCmdMessage answer = new BindAliasCmdMessage(String.valueOf(++sequence), "0");
        post(new Delivery() {
            @Override
            void deliver(GTIntentService service, Context context) {
                service.onReceiveCommandResult(context, answer);
            }
        });
        return true;
    }

    /** Reports the app's handling of a delivered message; accepted while the service runs. */
    public synchronized boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        // Only checks the arguments and sends nothing, while Getui reports the feedback to its
        // servers.
        return running && !TextUtils.isEmpty(taskId) && !TextUtils.isEmpty(messageId);
    }

    /**
     * For the host (a test): pushes a pass-through message with this payload to the app's
     * GTIntentService.onReceiveMessageData, as the service would on receiving one. Returns false,
     * delivering nothing, while the service is not running or no intent service is registered.
     */
    public static boolean deliverMessage(byte[] payload) {
        final PushManager manager = getInstance();
        synchronized (manager) {
            if (!manager.running || manager.intentServiceClass == null) {
                return false;
            }
            int n = ++manager.sequence;
            // The app gives the stand-in no Getui app id.
            final GTTransmitMessage message = new GTTransmitMessage(null, "task-" + n, "message-" + n, payload,
                manager.context.getPackageName(), manager.clientId);
            manager.post(new Delivery() {
                @Override
                void deliver(GTIntentService service, Context context) {
                    service.onReceiveMessageData(context, message);
                }
            });
            return true;
        }
    }

    private void sendClientId() {
        if (!running || intentServiceClass == null) {
            return;
        }
        final String cid = clientId;
        post(new Delivery() {
            @Override
            void deliver(GTIntentService service, Context context) {
                service.onReceiveClientId(context, cid);
            }
        });
    }

    private abstract static class Delivery {
        abstract void deliver(GTIntentService service, Context context);
    }

    /** Runs the delivery on the main Looper, on a new instance of the registered intent service. */
    private void post(final Delivery delivery) {
        final Class<? extends GTIntentService> serviceClass = intentServiceClass;
        final Context context = this.context;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GTIntentService service;
                try {
                    // A fresh instance for each delivery, made by reflection and never started as
                    // a service, while Getui runs the real service and hands it intents.
                    service = serviceClass.newInstance();
                } catch (InstantiationException | IllegalAccessException e) {
                    throw new IllegalStateException("cannot create " + serviceClass.getName(), e);
                }
                service.attach(context);
                delivery.deliver(service, context);
            }
        });
    }

    /** A 32-digit hex id made from the device's ANDROID_ID and the app's package name. */
    private static String makeClientId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = "getui:" + androidId + ":" + context.getPackageName();
        return UUID.nameUUIDFromBytes(seed.getBytes(Charset.forName("UTF-8"))).toString().replace("-", "");
    }
}
