/*
 * Derives every endpoint from one base URL held in static fields, so readers simply use the
 * fields. The static initializer reads the stored base URL and two log flags through App's
 * preferences. App.onCreate must therefore have run before this class is first touched.
 * saveEnvConfig writes all three keys and then updates the fields at once.
 */
package cn.galtadex.cupid.android.common;

import cn.galtadex.cupid.android.App;

/**
 * Server environment. Every server and page URL is derived from one base URL, which
 * saveEnvConfig stores (DebugEnvConfigActivity edits it); without a saved one the release host is
 * used.
 */
public class ServerConfig {

    private static final String KEY_BASE_URL = "env_base_url";
    private static final String KEY_LOG_ENABLED = "env_log_enabled";
    private static final String KEY_RESET_LOG = "env_reset_log";

    /**
     * 正式版域名
     */
    private static final String RELEASE_URL = "http://api.service.example";

    /**
     * 当前环境的域名，如 http://api.service.example
     */
    public static String baseUrl;
    /**
     * 接口地址，请求路径接在 "/" 后面
     */
    public static String SERVER_HOST;
    /**
     * 网页写入 cookie 的域名
     */
    public static String apiHost;
    /**
     * 游戏 socket 地址
     */
    public static String wsUrl;

    /**
     * applyBaseUrl rebuilds all seven page URLs together, so they always share the current base.
     */
    public static String userIndexUrl; // 我的
    public static String productUrl; // 我的娃娃
    public static String chargeUrl; // 充值
    public static String inviteUrl; // 邀请赠币
    public static String qaUrl; // 常见问题
    public static String aboutUsUrl; // 关于我们
    public static String rulesUrl; // 用户协议

    /**
     * The app's folder under the cache root. It ends with '/' so that a file name can follow it
     * directly.
     */
    public static String systemCacheDir = "cupid/";

    /**
     * True when the cache root is external storage. FileCache sets it once it has opened its
     * folder, and the log and device-id files follow it.
     */
    public static boolean useExternalCache = false;

    /**
     * 是否打开日志
     */
    public static boolean logEnabled;

    /**
     * Private behind isResetLogEnabled, so only the initializer and saveEnvConfig change it.
     */
    private static boolean resetLogEnabled;

    static {
        // The flags are stored as text. Anything other than "true", in any letter case, parses as
        // false.
        logEnabled = Boolean.parseBoolean(App.getString(KEY_LOG_ENABLED, "false"));
        resetLogEnabled = Boolean.parseBoolean(App.getString(KEY_RESET_LOG, "false"));
        // Without a stored URL, the release host applies.
        applyBaseUrl(App.getString(KEY_BASE_URL, RELEASE_URL));
    }

    /**
     * 是否重置日志收集
     */
    public static boolean isResetLogEnabled() {
        return resetLogEnabled;
    }

    /**
     * Stores the environment and applies it at once; the stored values are read again on the next
     * start.
     */
    public static void saveEnvConfig(String url, boolean logEnabled, boolean resetLog) {
        // Each putString commits on its own, so all three values are on disk before the fields
        // change.
        App.putString(KEY_BASE_URL, url);
        App.putString(KEY_LOG_ENABLED, String.valueOf(logEnabled));
        App.putString(KEY_RESET_LOG, String.valueOf(resetLog));
        ServerConfig.logEnabled = logEnabled;
        ServerConfig.resetLogEnabled = resetLog;
        // This runs last and replaces every derived URL at once. A string that code copied from
        // these fields earlier keeps its old value.
        applyBaseUrl(url);
    }

    /**
     * Example: "http://127.0.0.1:5000" gives the API host "http://127.0.0.1:5000", the socket
     * "ws://127.0.0.1:5000/cupid/ws" and pages such as "http://127.0.0.1:5000/h5/user.html".
     */
    private static void applyBaseUrl(String url) {
        baseUrl = url;
        SERVER_HOST = url;
        apiHost = url;
        // http becomes ws and https becomes wss.
        wsUrl = url.replaceFirst("^http", "ws") + "/cupid/ws";
        // Page names map one to one onto the fields. For example, a base B gives B +
        // "/h5/charge.html" for chargeUrl.
        userIndexUrl = pageUrl("user");
        productUrl = pageUrl("dolls");
        chargeUrl = pageUrl("charge");
        inviteUrl = pageUrl("invite");
        qaUrl = pageUrl("qa");
        aboutUsUrl = pageUrl("about");
        rulesUrl = pageUrl("rules");
    }

    private static String pageUrl(String name) {
        // Reads baseUrl, so applyBaseUrl must set it before calling this.
        return baseUrl + "/h5/" + name + ".html";
    }
}
