/*
 * Reacts to server error results from HttpClient: three specific error codes log the account out
 * on the main thread, each with its own message.
 */
package cn.galtadex.cupid.android.common.net;

import cn.galtadex.cupid.android.App;
import cn.galtadex.cupid.android.module.account.AccountManager;

class AuthErrorHandler {

    static void handleAuthError(RequestResult error) {
        // Only status 5 results carry a server code, so network, HTTP and parse failures pass
        // through untouched.
        if (error == null || !error.isServerError()) {
            return;
        }
        if (error.code == 1008 || error.code == 1004 || error.code == 1005) {
            String msg = "";
            if (error.code == 1005) {
                msg = "登录失效，请重新登录";
            } else if (error.code == 1008) {
                msg = "用户编号为空，请重新登录";
            } else if (error.code == 1004) {
                msg = "您的操作违法了规则，暂时无法使用客户端";
            }
            AccountManager.logoutOnMainThread(App.getInstance(), 0, msg);
        }
    }

    private static long lastTime = 0;

}
