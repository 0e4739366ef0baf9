/*
 * Wraps the one config request in two entry points. checkVersion stores the fetched AppConfig and
 * reports whether that worked. loadData builds on it to announce an available update through a
 * sticky EventBus event. The loader keeps no state of its own: ConfigCache holds the result, and
 * App.active decides whether the launcher already offers the update.
 */
package cn.galtadex.cupid.android.common;

import cn.galtadex.cupid.android.App;
import cn.galtadex.cupid.android.common.model.ResponseHolder;
import cn.galtadex.cupid.android.common.net.HttpClient;
import cn.galtadex.cupid.android.common.net.RequestResult;
import cn.galtadex.cupid.android.common.net.ResponseCallback;
import cn.galtadex.cupid.android.module.common.ConfigCache;
import cn.galtadex.cupid.android.module.common.ConfigRequest;
import cn.galtadex.cupid.android.module.common.config.AppConfig;
import cn.galtadex.cupid.android.module.common.config.VersionInfo;
import cn.galtadex.cupid.android.utils.LogUtils;
import cn.galtadex.cupid.android.utils.callback.ValueCallback;

import org.greenrobot.eventbus.EventBus;

/**
 * Loads the app config from the server into ConfigCache, on request and in the background.
 */
public class DataLoader {

    private static DataLoader instance;

    /**
     * Lazy creation under the class lock, so threads asking at the same moment share one loader.
     */
    public static synchronized DataLoader getInstance() {
        if (instance == null) {
            instance = new DataLoader();
        }
        return instance;
    }

    private DataLoader() {
    }

    /**
     * Fetches the config and saves it in ConfigCache. The callback runs on the main thread with
     * true once the config is saved, and with false when the request failed. After true,
     * ConfigCache.getConfig().version is non-null exactly when an update is offered.
     */
    public void checkVersion(final ValueCallback<Boolean> callback) {
        ConfigRequest.newRequest(new ResponseCallback<AppConfig>() {
            @Override
            public void onSuccess(HttpClient client, AppConfig config) {
                // The config is saved before the callback runs, so a caller that reads ConfigCache
                // in onResult sees this config.
                ConfigCache.saveConfig(config);
                // With a null callback, this is only a refresh of ConfigCache.
                if (callback != null) {
                    callback.onResult(true);
                }
            }

            @Override
            public void onError(HttpClient client, RequestResult error) {
                LogUtils.logMessage("获取配置-失败：" + error);
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
    }

    /**
     * Background refresh, run by BackgroundService each time the network comes up. When the
     * config offers an update, a sticky ResponseHolder(1, VersionInfo) is posted, and the next
     * resumed BaseActivity shows the update dialog and removes the event. The first load after a
     * start posts nothing while the launcher has run (App.active), because LauncherActivity
     * offers the update itself.
     */
    public void loadData(final boolean firstAfterStart) {
        checkVersion(new ValueCallback<Boolean>() {
            @Override
            public void onResult(Boolean success) {
                // A failed request leaves ConfigCache as it was and posts nothing.
                if (!success) {
                    return;
                }
                VersionInfo version = ConfigCache.getConfig().version;
                // Worked cases: an update found on the first load while App.active is true posts
                // nothing. The same update found on a later load, or while active is false, posts
                // the event. No update never posts.
                if (version != null && !(firstAfterStart && App.getInstance().active)) {
                    LogUtils.logMessage("后台服务-有新版本");
                    // postSticky keeps only the latest event of each class, so a newer post
                    // replaces one that no screen has removed yet.
                    EventBus.getDefault().postSticky(new ResponseHolder(1, version));
                }
            }
        });
    }
}
