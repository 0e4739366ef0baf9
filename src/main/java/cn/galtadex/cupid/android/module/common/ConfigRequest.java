/*
 * Builds a GET to the "cupid/config/getInfo" endpoint with MapBuilder's parameter map, parses the
 * reply as AppConfig for the callback, and returns the started client.
 */
package cn.galtadex.cupid.android.module.common;

import cn.galtadex.cupid.android.common.MapBuilder;
import cn.galtadex.cupid.android.common.net.HttpClient;
import cn.galtadex.cupid.android.common.net.ResponseCallback;
import cn.galtadex.cupid.android.module.common.config.AppConfig;

/**
 * 关于: 获取配置请求
 *
 */
public class ConfigRequest extends MapBuilder {
    /**
     * 创建配置请求
     */
    public static HttpClient<AppConfig> newRequest(ResponseCallback<AppConfig> callback) {
        HttpClient<AppConfig> httpClient = new HttpClient<>("cupid/config/getInfo", buildMap());
        httpClient.get(AppConfig.class, callback);
        return httpClient;
    }
}
