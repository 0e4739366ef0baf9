/*
 * Keeps the session in three stored strings (token, uid and cookie), read and written through App
 * under fixed keys. Being logged in means only that the token is non-empty, so clearing the three
 * values is what ends a session. logout also unbinds push, shows a message and resets the screens
 * to LoginActivity, and logoutOnMainThread lets background threads trigger the same logout.
 */
package cn.galtadex.cupid.android.module.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.galtadex.cupid.android.App;
import cn.galtadex.cupid.android.common.ActivityStack;
import cn.galtadex.cupid.android.common.push.PushChannelManager;
import cn.galtadex.cupid.android.module.account.activity.LoginActivity;
import cn.galtadex.cupid.android.utils.LogUtils;
import cn.galtadex.cupid.android.utils.ToastUtils;

import java.util.List;

/**
 * 账号信息. The token, uid and cookie are kept in the App store, so a login survives a restart.
 */
public class AccountManager {

    /**
     * These key names identify the stored values, so renaming one makes an existing login
     * unreadable after an update.
     */
    private static final String KEY_TOKEN = "account_token";
    private static final String KEY_UID = "account_uid";
    private static final String KEY_COOKIE = "account_cookie";

    /**
     * Falls back to an empty string when nothing was saved, which isLoggedIn treats as logged out.
     */
    public static String getToken() {
        return App.getString(KEY_TOKEN, "");
    }

    /**
     * HttpClient saves every non-empty token that a response carries.
     */
    public static void saveToken(String token) {
        App.putString(KEY_TOKEN, token);
    }

    public static String getUid() {
        return App.getString(KEY_UID, "");
    }

    public static void saveUid(String uid) {
        App.putString(KEY_UID, uid);
    }

    /**
     * The account id sent in socket headers is the uid.
     */
    public static String getAccountId() {
        return getUid();
    }

    /**
     * The Set-Cookie values of a response, joined with '&'.
     */
    public static String getCookie() {
        return App.getString(KEY_COOKIE, "");
    }

    public static void saveCookie(String cookie) {
        App.putString(KEY_COOKIE, cookie);
    }

    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(getToken());
    }

    /**
     * Ends the session: unbinds the push alias (sent with the token still set), clears the
     * account, shows msg when it is not empty, and returns to LoginActivity with every other
     * screen finished. With nobody logged in there is no session to end and nothing happens, so
     * repeated auth errors (e.g. the answer to the unbind itself) do not stack login screens.
     *
     * @param reason why the session ends (6: logout in settings, 0: auth error from the server)
     */
    public static void logout(Context context, int reason, String msg) {
        if (!isLoggedIn()) {
            return;
        }
        LogUtils.logMessage("注销帐号-" + reason + "-" + msg);
        PushChannelManager.getInstance().unbindAlias();
        // Saving empty strings keeps getToken, getUid and getCookie returning the same empty
        // default as when nothing was ever saved.
        saveToken("");
        saveUid("");
        saveCookie("");

        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showToast(msg);
        }

        List<Activity> others = ActivityStack.getActivities();
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK lets a context that is not an Activity, such as the application context, start
        // the screen, and CLEAR_TASK makes it the only screen of its task. The loop below finishes
        // the screens that were listed before the start.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        for (Activity activity : others) {
            activity.finish();
        }
    }

    /**
     * Shows the server's message for an auth error (login expired, no user, banned) and ends the
     * session the same way as logout. HttpClient reports these from its network thread, so the
     * logout is posted to the main thread.
     */
    public static void logoutOnMainThread(final Context context, final int reason, final String msg) {
        // The Handler is built on the main Looper, so run executes on the main thread whichever
        // thread calls this. Because post always queues, this method returns before the logout has
        // happened.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                logout(context, reason, msg);
            }
        });
    }
}
