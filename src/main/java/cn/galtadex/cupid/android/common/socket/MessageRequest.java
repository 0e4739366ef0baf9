/*
 * Sends one socket message and waits for the reply with the same header seq. send() registers the
 * request with SocketManager, which dispatches messages to onReceiveMsg. A 10-second main-thread
 * timer calls onTimeout if no match comes first. Both paths run cleanup, which cancels the timer
 * and unregisters, so at most one of onResponse and onTimeout runs.
 */
package cn.galtadex.cupid.android.common.socket;

import android.os.Handler;
import android.os.Looper;

import cn.galtadex.cupid.android.common.socket.message.Message;

public abstract class MessageRequest<T extends Message> {
    private Handler handler = new Handler(Looper.getMainLooper());
    private Message request;

    public MessageRequest(Message request) {
        this.request = request;
    }

    public boolean send() {
        boolean result = false;
        SocketManager.getInstance().registerHandler(this);
        if (SocketManager.getInstance().send(request)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handleTimeout();
                }
            }, 10000);
            result = true;
        } else {
            // Nothing was sent, so no reply can come: the request is unregistered at once.
            cleanup();
        }
        return result;
    }

    /**
     * SocketManager.dispatch finds this method only when a subclass extends MessageRequest
     * directly.
     */
    @SuppressWarnings("unchecked")
    @OnMessage(value = Message.class)
    public void onReceiveMsg(Message msg) {
        if(msg.getHeader().seq == request.getHeader().seq) {
            onResponse((T) msg);
            cleanup();
        }
    }

    private void handleTimeout() {
        onTimeout();
        cleanup();
    }

    private void cleanup() {
        handler.removeCallbacksAndMessages(null);
        SocketManager.getInstance().unregisterHandler(this);
    }

    protected abstract void onResponse(T res);

    protected abstract void onTimeout();
}
