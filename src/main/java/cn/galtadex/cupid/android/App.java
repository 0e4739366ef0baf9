/*
 * Holds the process-wide application object that the static helpers reach through getInstance, a
 * private preferences file for small string values, a lazily created WeChat API, and a once-only
 * start of the background listener and push registration. onCreate must have run before any static
 * helper here is used, because getPreferences reads the instance field that onCreate sets. exit
 * walks ActivityStack to close every screen and can end the process as well.
 */
package cn.galtadex.cupid.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import cn.galtadex.cupid.android.common.ActivityStack;
import cn.galtadex.cupid.android.common.BackgroundService;
import cn.galtadex.cupid.android.common.push.PushChannelManager;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The application: a process-wide instance, a small key/value store, the WeChat API and the
 * background services.
 */
public class App extends Application {

    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String PREFS_NAME = "cupid";

    /**
     * Set in onCreate and never cleared. Before onCreate it is null, and getPreferences, putString
     * and getString would throw.
     */
    private static App instance;

    /**
     * Set by LauncherActivity when it starts; while it is set, another launcher finishes itself.
     * Cleared when the home screen is destroyed or the launcher is left while logged in.
     */
    public boolean active;

    private IWXAPI wxApi;
    /**
     * This flag lives in the instance, so a new process starts the services again.
     */
    private boolean servicesStarted;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * 微信接口，首次使用时创建并注册
     */
    public IWXAPI getWxApi() {
        // The API is created once and kept. Registration with the app id runs only on that first
        // creation.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID, true);
            wxApi.registerApp(WECHAT_APP_ID);
        }
        return wxApi;
    }

    /**
     * Stored at once (commit), since exit(true) may end the process right after a save.
     */
    public static void putString(String key, String value) {
        getPreferences().edit().putString(key, value).commit();
    }

    public static String getString(String key, String def) {
        return getPreferences().getString(key, def);
    }

    private static SharedPreferences getPreferences() {
        return instance.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Starts the network listener and the push registration. Every screen calls this; only the
     * first call of this instance does anything.
     */
    public void initServices() {
        if (servicesStarted) {
            return;
        }
        servicesStarted = true;
        BackgroundService.ensureStarted(this);
        PushChannelManager.getInstance().registerPush();
    }

    /**
     * Finishes every screen. With killProcess the process ends too, so static state such as the
     * server environment is read again on the next start.
     */
    public void exit(boolean killProcess) {
        // getActivities returns a copy, so screens that remove themselves from the stack while
        // finishing do not disturb this loop.
        for (Activity activity : ActivityStack.getActivities()) {
            activity.finish();
        }
        // finish only asks each screen to close. Killing the process right after may end it before
        // their onDestroy runs.
        if (killProcess) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
