/*
 * Performs one signed HTTP GET or POST against the configured server host and delivers a typed
 * result to callbacks on the main thread. The constructor builds the common parameters and adds a
 * sign to them; get or post then builds the request, attaches those parameters and the stored
 * cookies as headers, and enqueues it with OkHttp. The response handler stores any Set-Cookie
 * values and token, parses the JSON envelope with JsonFinder, and maps each outcome to
 * notifySuccess or to a RequestResult status passed to notifyError. Callbacks and the call are
 * kept in fields, so a second get or post on the same instance replaces them.
 */
package cn.galtadex.cupid.android.common.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.galtadex.cupid.android.common.ServerConfig;
import cn.galtadex.cupid.android.module.account.AccountManager;
import cn.galtadex.cupid.android.utils.DigestUtils;
import cn.galtadex.cupid.android.utils.ObjectUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpClient<T> {

    /**
     * Read by onFailure to report status 4 instead of 0 when the failure follows cancel().
     */
    private boolean cancelled; // 标记是否取消
    private okhttp3.Call call;

    /**
     * Shared by all instances; every callback invocation is posted through it, so callbacks run on
     * the Android main thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean delivered = false;
    private Map<String, String> commonParams;
    private String path;
    private Map<String, String> params;
    /**
     * Varargs callbacks from get or post; null entries are skipped when notifying.
     */
    private ResponseCallback<T>[] callbacks;
    /**
     * Raw body of the latest response, filled on the OkHttp callback thread.
     */
    private String responseBody;

    /**
     * Signing happens here, before any request is built: signParams computes the sign from params
     * and the common parameters and stores it in commonParams, so the later headers carry it.
     * params must not be null, since signParams reads its size.
     */
    public HttpClient(String path, Map<String, String> params) {
        this.path = path;
        this.params = params;
        this.commonParams = CommonParams.build();
        this.signParams(this.params, this.commonParams);
    }


    /**
     * field is the JSON path of the payload, data when empty; params go into the URL query string
     * while commonParams, including sign, go into headers.
     */
    public void get(String field, Type type, ResponseCallback<T>... callbacks) {
        this.callbacks = callbacks;
        Request.Builder requestBuilder = new Request.Builder().url(buildUrl(path, params, true));
        this.addHeaders(requestBuilder);
        Request request = requestBuilder.build();
        this.execute(field, type, request);
    }

    public void get(Type type, ResponseCallback<T>... callbacks) {
        get(null, type, callbacks);
    }

    /**
     * params are sent as form fields and not in the URL, because buildUrl is called with encode
     * false.
     */
    public void post(String field, Type type, ResponseCallback<T>... callbacks) {
        this.callbacks = callbacks;
        FormBody.Builder formBuilder = new FormBody.Builder();
        for (String key : this.params.keySet()) {
            formBuilder.add(key, this.params.get(key));
        }
        FormBody formBody = formBuilder.build();
        Request.Builder requestBuilder = new Request.Builder().url(buildUrl(path, this.params, false)).post(formBody);
        this.addHeaders(requestBuilder);
        Request request = requestBuilder.build();
        this.execute(field, type, request);
    }

    public void post(Type type, ResponseCallback<T>... callbacks) {
        post(null, type, callbacks);
    }

    /**
     * Sets the flag before cancelling so the resulting onFailure reports status 4; call exists
     * only after get or post has run.
     */
    public void cancel() {
        cancelled = true;
        call.cancel();
    }

    /**
     * Separate from the clients execute builds; this one sets only a 10-second connect timeout.
     */
    public static OkHttpClient createClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .build();
    }

    private void execute(String field, final Type type, Request request) {
        // A null or empty field falls back to data, the default payload key in the JSON envelope.
        final String finalField = TextUtils.isEmpty(field) ? "data" : field;
        // A new client with two-minute connect, write and read timeouts is built for every
        // request.
        call = new OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.MINUTES)
                .build().newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                RequestResult error = new RequestResult();
                // Cancelled calls get status 4, which RequestResult.toString renders as an empty
                // message; other I/O failures get status 0.
                error.status = cancelled ? 4 : 0;
                notifyError(error);
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                //cookie信息
                responseBody = response.body().string();
                // All Set-Cookie values are joined with & into one string, and addHeaders later
                // splits on & to send each as its own Cookie header. Example: values a=1 and b=2
                // are saved as a=1&b=2.
                Headers headers = response.headers();
                Set<String> keys = headers.names();
                StringBuffer cookie = null;
                if (keys != null && keys.size() > 0) {
                    for (String key : keys) {
                        if (key.contains("Set-Cookie")) {
                            List<String> values = headers.values(key);
                            int size = values.size();
                            // Index of the last value, so the separator goes between values but
                            // not after the last one.
                            int lastIndex = size - 1;
                            for (int i = 0; i <= lastIndex; i++) {
                                if (cookie == null) {
                                    cookie = new StringBuffer();
                                }
                                String value = values.get(i);
                                cookie.append(value);
                                if (i != lastIndex) {
                                    cookie.append("&");
                                }
                            }
                        }
                    }
                }
                // The cookie is saved whenever any Set-Cookie was present, before the status
                // check, so non-2xx responses update it too.
                if (cookie != null) {
                    AccountManager.saveCookie(cookie.toString());
                }
                // Only 2xx responses are parsed as JSON; any other status becomes status 1 with
                // the HTTP code and reason phrase.
                if (response.code() >= 200 && response.code() < 300) {
                    JsonFinder jsonFinder;
                    // A body that JsonParser cannot parse is reported as status 2.
                    try {
                        jsonFinder = new JsonFinder(responseBody);
                    } catch (Exception e) {
                        e.printStackTrace();
                        RequestResult err = new RequestResult();
                        err.status = 2;
                        notifyError(err);
                        return;
                    }
                    // Envelope fields are read at the top level: code 0 means success, and a
                    // non-empty token is stored even when code signals an error.
                    int code = jsonFinder.find("code", int.class);
                    String codeMsg = jsonFinder.find("codeMsg", String.class);
                    String token = jsonFinder.find("token", String.class);
                    if (!TextUtils.isEmpty(token)) {
                        TokenStore.saveToken(token);
                    }
                    if (code == 0) {
                        // Void.class means no payload is wanted, so success is delivered with null
                        // and the payload field is never read.
                        if (type != Void.class) {
                            T t = null;
                            try {
                                t = jsonFinder.find(finalField, type);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // A missing payload and a payload Gson could not convert both end here
                            // as status 2.
                            if (t == null) {
                                RequestResult err = new RequestResult();
                                err.status = 2;
                                notifyError(err);
                            } else {
                                notifySuccess(t);
                            }
                        } else {
                            notifySuccess(null);
                        }
                    } else {
                        // A nonzero envelope code becomes status 5 carrying code and codeMsg;
                        // callbacks are notified first, then AuthErrorHandler may log out for
                        // specific codes.
                        RequestResult err = new RequestResult();
                        err.status = 5;
                        err.code = code;
                        err.message = codeMsg;
                        notifyError(err);
                        AuthErrorHandler.handleAuthError(err);
                    }
                } else {
                    RequestResult err = new RequestResult();
                    err.status = 1;
                    err.code = response.code();
                    err.message = response.message();
                    notifyError(err);
                }
            }
        });
    }

    /**
     * Replaces the default User-Agent, then sends every common parameter, sign included, as a
     * header rather than as a query or form field.
     */
    private void addHeaders(Request.Builder builder) {
        builder.removeHeader("User-Agent");
        builder.addHeader("User-Agent", "HappyCatching");

        //添加CommonParams 参数到Headers
        for (String key : this.commonParams.keySet()) {
            builder.addHeader(key, this.commonParams.get(key));
        }

        //添加Cookie到Headers
        if (ObjectUtils.isNotEmpty(AccountManager.getCookie())) {
            // Splitting on & mirrors how onResponse joined the Set-Cookie values.
            String[] cookieArray = AccountManager.getCookie().split("&");
            for (String cookie : cookieArray) {
                builder.addHeader("Cookie", cookie);
            }
        }
    }

    /**
     * Posts to the main thread; nothing is posted when get or post received a null callbacks
     * array.
     */
    private void notifyError(final RequestResult error) {
        if (callbacks != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (ResponseCallback callback : callbacks) {
                        if (callback != null) {
                            callback.onError(HttpClient.this, error);
                        }
                    }
                }
            });
        }
    }

    /**
     * Same delivery path as notifyError; data is null for Void requests, and delivered is set
     * before posting.
     */
    private void notifySuccess(final T data) {
        delivered = true;
        if (callbacks != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (ResponseCallback callback : callbacks) {
                        if (callback != null) {
                            callback.onSuccess(HttpClient.this, data);
                        }
                    }
                }
            });
        }

    }

    /**
     * A query string is appended only for GET with non-empty params. Example: path user/info with
     * params {id=7} gives SERVER_HOST/user/info?id=7, while POST always gets the bare path.
     */
    public static String buildUrl(String path, Map<String, String> params, boolean encode) {
        if (encode && params != null && params.size() > 0) {
            return String.format("%s/%s?", ServerConfig.SERVER_HOST, path) + buildQuery(params);
        } else {
            return String.format("%s/%s", ServerConfig.SERVER_HOST, path);
        }
    }

    /**
     * Joins URL-encoded key=value pairs with & in the map's iteration order; an encoding failure
     * is only printed and leaves that pair unencoded.
     */
    private static String buildQuery(Map<String, String> params) {
        StringBuilder queryBuilder = new StringBuilder();
        if (params != null && params.size() > 0) {
            for (String key : params.keySet()) {
                String value = params.get(key);
                try {
                    // encode url
                    key = URLEncoder.encode(key, "UTF-8");
                    value = URLEncoder.encode(value, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                queryBuilder.append(String.format("%s=%s&", key, value));
            }
            // 删除末尾的"&"
            queryBuilder.delete(queryBuilder.length() - 1, queryBuilder.length());
        }
        return queryBuilder.toString();
    }


    /**
     * The sign is the digest of the salt followed by each key and value of the merged map,
     * concatenated in ascending key order with no separators. Example: if the merged keys were
     * only a=1 and b=2, the digest input is the salt followed by a1b2.
     */
    private void signParams(Map<String, String> requestParams, Map<String, String> commonParams) {
        // On equal keys commonParams wins, except token, which comes from requestParams when
        // requestParams has one.
        Map<String, String> allParams = new HashMap<>(requestParams.size() + commonParams.size());
        allParams.putAll(requestParams);
        allParams.putAll(commonParams);
        boolean includeToken = false;
        if (requestParams.containsKey("token")) {
            // A token in the request overrides the account token from commonParams, and only in
            // that case is token signed.
            allParams.put("token", requestParams.get("token"));
            includeToken = true;
        }
        // 先将参数以其参数名的字典序升序进行排序
        TreeSet<String> set = new TreeSet<>(allParams.keySet());
        // 遍历排序后的参数名
        StringBuilder sb = new StringBuilder(1000);
        // Fixed prefix of the digest input, placed ahead of the sorted pairs.
        sb.append("YOUR_SIGN_SALT");
        for (String k : set) {
            // uid is always left out, and token is included only when requestParams supplied it.
            if (includeToken && k.equals("token") || (!k.equals("uid") && !k.equals("token"))) {
                sb.append(String.format("%s%s", k, allParams.get(k)));
            }
        }
        // The sign goes into commonParams, not params, so it travels in headers, and it is not
        // part of the string it signs.
        commonParams.put("sign", DigestUtils.digest(sb.toString()));
    }

}
