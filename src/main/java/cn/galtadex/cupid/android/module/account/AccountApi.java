/*
 * Wraps three account calls to the server. Each one builds an HttpClient for a path with a form of
 * parameters, posts it with the callback and returns the client. login parses a String out of the
 * answer, and the two alias calls parse nothing (Void).
 */
package cn.galtadex.cupid.android.module.account;

import cn.galtadex.cupid.android.common.MapBuilder;
import cn.galtadex.cupid.android.common.net.HttpClient;
import cn.galtadex.cupid.android.common.net.ResponseCallback;

import java.util.Map;

/**
 * 账号接口. Each method sends its request before returning it, so the caller can cancel it.
 */
public class AccountApi extends MapBuilder {

    /**
     * Logs in with the WeChat answer ({code}, or {openid, nickname, imageurl}). The callback gets
     * the uid at data.uid; HttpClient itself saves the token and the cookie of the answer.
     */
    public static HttpClient<String> login(Map<String, String> loginParams, ResponseCallback<String> callback) {
        HttpClient<String> request = new HttpClient<>("cupid/user/login", loginParams);
        request.post("data.uid", String.class, callback);
        return request;
    }

    /**
     * Tells the server which push alias reaches the logged-in user (before a login, this device).
     * type: "2" Getui, "3" Xiaomi, "4" Huawei.
     */
    public static HttpClient<Void> bindPushAlias(String type, String alias, ResponseCallback<Void> callback) {
        // buildMap is inherited from MapBuilder; the form carries exactly the two fields type and
        // alias.
        HttpClient<Void> request = new HttpClient<>("cupid/user/bindAlias", buildMap("type", type, "alias", alias));
        request.post(Void.class, callback);
        return request;
    }

    /**
     * Same form and callback shape as bindPushAlias but on the unbind path, so a type and alias
     * pair that was bound can be sent here to remove it.
     */
    public static HttpClient<Void> unbindPushAlias(String type, String alias, ResponseCallback<Void> callback) {
        HttpClient<Void> request = new HttpClient<>("cupid/user/unbindAlias", buildMap("type", type, "alias", alias));
        request.post(Void.class, callback);
        return request;
    }
}
