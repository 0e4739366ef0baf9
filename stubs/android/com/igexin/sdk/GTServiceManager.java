/*
 * Stand-in for the Getui push SDK's GTServiceManager: the SDK core that the app's own push service
 * forwards its lifecycle to. Here the core is the stand-in PushManager, so this only answers the
 * service's calls. Not the real SDK.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class GTServiceManager {
    private static GTServiceManager instance;

    public static synchronized GTServiceManager getInstance() {
        if (instance == null) {
            instance = new GTServiceManager();
        }
        return instance;
    }

    public void onCreate(Service service) {
    }

    /** Asks the system to restart the service if it is killed. */
    public int onStartCommand(Service service, Intent intent, int flags, int startId) {
        return Service.START_STICKY;
    }

    /** The service offers no binding. */
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }
}
