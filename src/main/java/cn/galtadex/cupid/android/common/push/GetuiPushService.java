/*
 * Hosts the Getui SDK's push service inside an Android Service by forwarding each lifecycle
 * callback to GTServiceManager. Every callback except onLowMemory is logged first. onBind returns
 * whatever binder the SDK supplies.
 */
package cn.galtadex.cupid.android.common.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.galtadex.cupid.android.utils.LogUtils;

import com.igexin.sdk.GTServiceManager;

public class GetuiPushService extends Service {

    public static final String className = GetuiPushService.class.getName();

    @Override
    public void onCreate() {
        LogUtils.logMessage("个推-"+className + "-onCreate");
        super.onCreate();
        GTServiceManager.getInstance().onCreate(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.logMessage("个推-"+className + "-onStartCommand");
        super.onStartCommand(intent, flags, startId);
        // The superclass result is discarded; the SDK's return value decides how the system
        // restarts the service.
        return GTServiceManager.getInstance().onStartCommand(this, intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.logMessage("个推-"+className + "-onBind");
        return GTServiceManager.getInstance().onBind(intent);
    }

    @Override
    public void onDestroy() {
        LogUtils.logMessage("个推-"+className + "-onDestroy");
        super.onDestroy();
        GTServiceManager.getInstance().onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        GTServiceManager.getInstance().onLowMemory();
    }
}
