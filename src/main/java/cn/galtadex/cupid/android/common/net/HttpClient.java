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

import okhttp3.ab;
import okhttp3.q;
import okhttp3.s;
import okhttp3.w;
import okhttp3.z;

/**
 * One instance per request. The constructor snapshots the common parameters and signs them, and
 * get or post stores the callbacks that results go to.
 */
public class HttpClient<T> {

    private boolean cancelled; // 标记是否取消
    private okhttp3.e call;

    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean delivered = false;
    private Map<String, String> commonParams;
    private String path;
    private Map<String, String> params;
    private ResponseCallback<T>[] callbacks;
    private String responseBody;

    public HttpClient(String path, Map<String, String> params) {
        this.path = path;
        this.params = params;
        this.commonParams = CommonParams.build();
        // Signing must follow build so that the sign covers this timestamp. The sign is stored in
        // commonParams and therefore sent as a header.
        this.signParams(this.params, this.commonParams);
    }


    // GET
    public void get(String field, Type type, ResponseCallback<T>... callbacks) {
        this.callbacks = callbacks;
        // GET sends params URL-encoded in the query string.
        z.a_2 requestBuilder = new z.a_2().a(buildUrl(path, params, true));
        this.addHeaders(requestBuilder);
        z request = requestBuilder.b();
        this.execute(field, type, request);
    }

    // GET
    public void get(Type type, ResponseCallback<T>... callbacks) {
        get(null, type, callbacks);
    }

    // POST
    public void post(String field, Type type, ResponseCallback<T>... callbacks) {
        this.callbacks = callbacks;
        q.a_2 formBuilder = new q.a_2();
        for (String key : this.params.keySet()) {
            formBuilder.a(key, this.params.get(key));
        }
        q formBody = formBuilder.a();
        // POST sends params only as form fields, and its URL carries no query.
        z.a_2 requestBuilder = new z.a_2().a(buildUrl(path, this.params, false)).a(formBody);
        this.addHeaders(requestBuilder);
        z request = requestBuilder.b();
        this.execute(field, type, request);
    }

    // POST
    public void post(Type type, ResponseCallback<T>... callbacks) {
        post(null, type, callbacks);
    }

    // cancel
    public void cancel() {
        // get or post must have run first, since call is only assigned there. The flag lets
        // onFailure report status 4 instead of 0.
        cancelled = true;
        call.a();
    }

    public static w createClient() {
        return new w.a_2()
                .a(10, TimeUnit.SECONDS)
                .a();
    }

    // execute
    private void execute(String field, final Type type, z request) {
        // Without a field name, the payload is read from "data".
        final String finalField = TextUtils.isEmpty(field) ? "data" : field;
        call = new w.a_2()
                .a(2, TimeUnit.MINUTES)
                .c(2, TimeUnit.MINUTES)
                .b(2, TimeUnit.MINUTES)
                .a().a(request);
        call.a(new okhttp3.f() {
            @Override
            public void onFailure(okhttp3.e call, IOException e) {
                RequestResult error = new RequestResult();
                error.status = cancelled ? 4 : 0;
                notifyError(error);
            }

            @Override
            public void onResponse(okhttp3.e call, ab response) throws IOException {
                //cookie信息
                responseBody = response.f().e();
                s headers = response.e();
                Set<String> keys = headers.b();
                StringBuffer cookie = null;
                if (keys != null && keys.size() > 0) {
                    for (String key : keys) {
                        // Values of every header whose name contains Set-Cookie are joined with
                        // "&", and addHeaders later splits them again. Example: "a=1" and "b=2"
                        // are stored as "a=1&b=2".
                        if (key.contains("Set-Cookie")) {
                            List<String> values = headers.b(key);
                            int size = values.size();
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
                // Cookies are saved for any status code, before the status is checked.
                if (cookie != null) {
                    AccountManager.saveCookie(cookie.toString());
                }
                // Only 2xx bodies are parsed. Other responses report status 1 with the HTTP code
                // and message.
                if (response.b() >= 200 && response.b() < 300) {
                    JsonFinder jsonFinder;
                    try {
                        jsonFinder = new JsonFinder(responseBody);
                    } catch (Exception e) {
                        e.printStackTrace();
                        RequestResult err = new RequestResult();
                        err.status = 2;
                        notifyError(err);
                        return;
                    }
                    int code = jsonFinder.find("code", int.class);
                    String codeMsg = jsonFinder.find("codeMsg", String.class);
                    // A token in the body replaces the stored one even when code is nonzero.
                    String token = jsonFinder.find("token", String.class);
                    if (!TextUtils.isEmpty(token)) {
                        TokenStore.saveToken(token);
                    }
                    // Code 0 is success. Void.class as type means no payload is expected, and
                    // onSuccess receives null.
                    if (code == 0) {
                        if (type != Void.class) {
                            T t = null;
                            try {
                                t = jsonFinder.find(finalField, type);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // A missing or unconvertible payload is reported as status 2.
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
                        RequestResult err = new RequestResult();
                        err.status = 5;
                        err.code = code;
                        err.message = codeMsg;
                        notifyError(err);
                        // Runs after the error has been posted to callbacks, outside the posted
                        // runnable.
                        AuthErrorHandler.handleAuthError(err);
                    }
                } else {
                    RequestResult err = new RequestResult();
                    err.status = 1;
                    err.code = response.b();
                    err.message = response.c();
                    notifyError(err);
                }
            }
        });
    }

    // addHeaders
    private void addHeaders(z.a_2 builder) {
        // Any earlier User-Agent is removed before the fixed value is set.
        builder.b("User-Agent");
        builder.b("User-Agent", "HappyCatching");

        //添加CommonParams 参数到Headers
        for (String key : this.commonParams.keySet()) {
            // Common parameters, including sign, travel as headers, never in the query or form.
            builder.b(key, this.commonParams.get(key));
        }

        //添加Cookie到Headers
        if (ObjectUtils.isNotEmpty(AccountManager.getCookie())) {
            // Each value saved from Set-Cookie goes out as its own Cookie header.
            String[] cookieArray = AccountManager.getCookie().split("&");
            for (String cookie : cookieArray) {
                builder.b("Cookie", cookie);
            }
        }
    }

    // notifyError
    private void notifyError(final RequestResult error) {
        // Delivery is posted to the main thread, and null entries in the array are skipped. With
        // no callbacks, nothing is delivered.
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

    // notifySuccess
    private void notifySuccess(final T data) {
        // delivered is set even when there are no callbacks.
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

    // buildUrl
    public static String buildUrl(String path, Map<String, String> params, boolean encode) {
        // A query is appended only when encode is true and params are non-empty. Otherwise the URL
        // is host/path.
        if (encode && params != null && params.size() > 0) {
            return String.format("%s/%s?", ServerConfig.SERVER_HOST, path) + buildQuery(params);
        } else {
            return String.format("%s/%s", ServerConfig.SERVER_HOST, path);
        }
    }

    // buildQuery
    private static String buildQuery(Map<String, String> params) {
        StringBuilder queryBuilder = new StringBuilder();
        if (params != null && params.size() > 0) {
            // If encoding throws, the unencoded key and value are used, so a null value is written
            // as "null". Example: {a=1, b=x y} gives "a=1&b=x+y", in map order.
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


    // signParams
    private void signParams(Map<String, String> p1, Map<String, String> p2) {
        // p1 holds request params and p2 common params. On equal keys p2 wins, except token, which
        // comes from p1 when p1 has one.
        Map<String, String> allParams = new HashMap<>(p1.size() + p2.size());
        allParams.putAll(p1);
        allParams.putAll(p2);
        boolean include = false;
        if (p1.containsKey("token")) {
            allParams.put("token", p1.get("token"));
            include = true;
        }
        // 先将参数以其参数名的字典序升序进行排序
        TreeSet<String> set = new TreeSet<>(allParams.keySet());
        // 遍历排序后的参数名
        StringBuilder sb = new StringBuilder(1000);
        // The signed text is the salt followed by key+value pairs in ascending key order. Example:
        // {a=1, b=2} adds "a1b2".
        sb.append("YOUR_SIGN_SALT");
        for (String k : set) {
            // uid is always left out, and token is included only when p1 supplied it.
            if (include && k.equals("token") || (!k.equals("uid") && !k.equals("token"))) {
                sb.append(String.format("%s%s", k, allParams.get(k)));
            }
        }
        // sign is added after hashing, so it is never part of its own input.
        p2.put("sign", DigestUtils.digest(sb.toString()));
    }

}
