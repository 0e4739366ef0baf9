/*
 * Logs socket activity: one method takes each status code and one takes each dispatched message.
 * Both are private, so they are reached through their annotations and never by a direct call.
 */
package cn.galtadex.cupid.android.common.socket.game;

import cn.galtadex.cupid.android.common.socket.OnMessage;
import cn.galtadex.cupid.android.common.socket.StatusListener;
import cn.galtadex.cupid.android.common.socket.message.Message;
import cn.galtadex.cupid.android.utils.LogUtils;

/**
 * Registered first by the SocketManager constructor, so it sees every status change and every
 * dispatched message, and logs them. It is built while SocketManager itself is being built, so it
 * must not call SocketManager.getInstance().
 */
public class SocketEventHandler {

    /**
     * 0 connecting, 1 connected, 2 login success, 3 login failed, 4 disconnected, 5 logging in.
     */
    @StatusListener(statuses = {0, 1, 2, 3, 4, 5})
    private void onStatusChanged(int status) {
        LogUtils.logMessage("SOCKET-status:" + status);
    }

    @OnMessage(value = Message.class)
    private void onMessage(Message message) {
        // A RoomMessageAck with cmd 8 and seq 3, for example, logs as "SOCKET-dispatch cmd:8 seq:3
        // RoomMessageAck".
        LogUtils.logMessage("SOCKET-dispatch cmd:" + message.getHeader().cmd
                + " seq:" + message.getHeader().seq
                + " " + message.getClass().getSimpleName());
    }
}
