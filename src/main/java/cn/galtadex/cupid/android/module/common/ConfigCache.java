/*
 * Keeps the app configuration in one static in-memory field, backed by a file cache entry under a
 * fixed key. Saving replaces the memory copy and writes it as JSON with the current time. Reading
 * returns the memory copy and only loads and parses the file entry while that copy is null.
 * isPayEnabled reads through getConfig, so its first call may read the file cache.
 */
package cn.galtadex.cupid.android.module.common;

import android.text.TextUtils;

import cn.galtadex.cupid.android.common.cache.CacheEntry;
import cn.galtadex.cupid.android.common.cache.FileCache;
import cn.galtadex.cupid.android.common.net.JsonFinder;
import cn.galtadex.cupid.android.module.common.config.AppConfig;
import cn.galtadex.cupid.android.utils.LogUtils;

import java.util.Date;

/**
 * 类名: ConfigCache<br>
 * 关于: app配置缓存. <br>
 */
public class ConfigCache {
    /**
     * Shared by every method here. While it stays null, each getConfig call tries the file cache
     * again.
     */
    private static AppConfig cachedConfig;

    /**
     * 保存app配置
     */
    public static boolean saveConfig(AppConfig appConfig) {
        cachedConfig = appConfig;
        // A null config is still written, as an empty string. getConfig treats that as no stored
        // config, so the cleared state survives a restart.
        String json = "";
        if (appConfig != null) {
            json = JsonFinder.toJson(appConfig);
        }
        CacheEntry cacheEntry = new CacheEntry(json, new Date());
        LogUtils.logMessage("缓存数据-ConfigResponse-保存数据：" + json);
        // The memory copy is already replaced before this write, so it holds the new value even
        // when put reports failure.
        return FileCache.getInstance().put(cacheKey(), cacheEntry);
    }

    /**
     * 获取app配置
     */
    public static AppConfig getConfig() {
        if (cachedConfig == null) {
            try {
                CacheEntry entry = FileCache.getInstance().get(cacheKey());
                // A missing or empty entry leaves cachedConfig null.
                if (entry != null && !TextUtils.isEmpty(entry.getValue())) {
                    cachedConfig = JsonFinder.jsonToBean(entry.getValue(), AppConfig.class);
                }
                LogUtils.logMessage("缓存数据-ConfigResponse-获取成功：" + cachedConfig);
            } catch (Exception e) {
                // Read or parse failures are only logged, and the caller gets null.
                LogUtils.logException("缓存数据-ConfigResponse-getConfigResponse-e>", e);
            }
        }
        return cachedConfig;
    }

    private static String cacheKey() {
        return "config_response";
    }

    /**
     * 是否应用内支付
     */
    public static boolean isPayEnabled() {
        AppConfig config = getConfig();
        // A missing config, infos or switchInfo all give false. Otherwise the result is
        // switchInfo.invite. Example: after saveConfig(null) the stored string is empty, getConfig
        // returns null, and this returns false.
        return config == null || config.infos == null || config.infos.switchInfo == null ? false : config.infos.switchInfo.invite;
    }

}
