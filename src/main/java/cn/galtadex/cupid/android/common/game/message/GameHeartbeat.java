/*
 * Static helpers that send a command 4 heartbeat or a command 1 auth request through
 * MessageRequest and return the result of send().
 */
package cn.galtadex.cupid.android.common.game.message;

import cn.galtadex.cupid.android.common.socket.MessageRequest;
import cn.galtadex.cupid.android.module.account.AccountManager;
import cn.galtadex.cupid.android.utils.LogUtils;
import cn.galtadex.cupid.android.utils.callback.ValueCallback;

public class GameHeartbeat {


    /**
     * 心跳包
     */
    public static boolean sendHeartbeat(final Runnable runnable) {
        final HeartbeatRequest heartbeatRequest = new HeartbeatRequest();
        // A new HeartbeatRequest is built on each call, so each heartbeat gets a fresh seq and the
        // current token.
        return new MessageRequest<HeartbeatResponse>(heartbeatRequest) {
            @Override
            protected void onResponse(HeartbeatResponse message) {
                // The runnable runs on any reply, whatever its body code. A timeout only logs, so
                // the caller gets no signal on timeout.
                runnable.run();
            }

            @Override
            protected void onTimeout() {
                LogUtils.logMessage("GAME-heartbeat onTimeout");
            }
        }.send();
    }


    public static boolean sendAuth(final ValueCallback<Boolean> callback) {
        // The result is true only if a reply arrives with a body whose code is 0. A timeout gives
        // false, and callback may be null.
        AuthRequest authRequest = new AuthRequest(AccountManager.getToken());
        return new MessageRequest<AuthResponse>(authRequest) {

            @Override
            protected void onResponse(AuthResponse message) {
                if(callback != null) {
                    callback.onResult((message != null && message.getPayload() != null && message.getPayload().isSuccess()));
                }
            }

            @Override
            protected void onTimeout() {
                if(callback != null) {
                    callback.onResult(false);
                }
            }
        }.send();
    }
}
