/*
 * Keeps one WebSocket to ServerConfig.wsUrl. connect() replaces any old socket; onOpen logs in and
 * starts a 15-second heartbeat; a close or failure reconnects unless disconnect() was called.
 * Incoming text is parsed as JSON and offered to the parsers in order. The first Message produced
 * goes by reflection to every @OnMessage method whose type matches, and state changes reach
 * @StatusListener methods the same way. Socket events run on the main thread and are checked
 * against the current connection, so a replaced socket cannot change the shared state.
 */
package cn.galtadex.cupid.android.common.socket;

import android.os.Handler;
import android.os.Looper;

import cn.galtadex.cupid.android.common.ServerConfig;
import cn.galtadex.cupid.android.common.game.message.GameHeartbeat;
import cn.galtadex.cupid.android.common.game.message.GameMessageParser;
import cn.galtadex.cupid.android.common.game.message.RoomMessageParser;
import cn.galtadex.cupid.android.common.socket.game.SocketEventHandler;
import cn.galtadex.cupid.android.common.socket.message.Message;
import cn.galtadex.cupid.android.module.play.PlayResponseParser;
import cn.galtadex.cupid.android.utils.ClassUtil;
import cn.galtadex.cupid.android.utils.LogUtils;
import cn.galtadex.cupid.android.utils.callback.ValueCallback;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

public class SocketManager {
    /**
     * CONNECTFAILED is set only when connect() cannot build the request.
     */
    public enum ConnectionState {
        CONNECTFAILED, CONNECTING, CONNECTED, LOGINNING, LOGIN_SUCCESS, LOGIN_FAILED, DISCONNECTED
    }

    private static SocketManager instance;
    private WebSocket connection;
    /**
     * True from onOpen until the socket closes or disconnect() closes it.
     */
    private volatile boolean connected = false;
    private ConnectionState state = ConnectionState.DISCONNECTED;
    private List<Object> handlers = new LinkedList<>();
    /**
     * Tried in insertion order by onMessage; the first non-null result wins.
     */
    private List<MessageParser> parsers = new LinkedList<>();
    /**
     * Set by disconnect() and cleared by connect(). While it is set, a close does not reconnect,
     * the heartbeat stops rescheduling and a socket that opens late is closed.
     */
    private boolean closed = false;
    /**
     * Uses the Looper of the thread that first calls getInstance(), so that thread must have one.
     * It carries only the heartbeat.
     */
    private Handler handler = new Handler();
    /**
     * OkHttp calls the listener on its own thread; every event is posted here to run on the main
     * thread. It is not handler, so removeCallbacksAndMessages(null) on handler never drops one.
     */
    private Handler socketHandler = new Handler(Looper.getMainLooper());
    /**
     * A connect attempt that passes this timeout ends in onFailure, which reconnects.
     */
    private OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(6000, TimeUnit.MILLISECONDS)
            .build();

    /**
     * Events of a socket that a later connect() has replaced are dropped, and a socket that opens
     * after disconnect() is closed again.
     */
    private WebSocketListener callback = new WebSocketListener() {
        @Override
        public void onOpen(final WebSocket webSocket, Response response) {
            socketHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Example: connect() runs twice quickly and the first socket opens later. That
                    // socket is not the current connection, so it is closed instead of marking the
                    // manager connected.
                    if (webSocket != connection || closed) {
                        webSocket.close(1000, null);
                        return;
                    }
                    connected = true;
                    state = ConnectionState.CONNECTED;
                    notifyStatus(1);
                    // Login and heartbeat start only after the socket is open, because send()
                    // drops messages until connected is true.
                    login();
                    scheduleHeartbeat();
                }
            });
        }

        @Override
        public void onMessage(final WebSocket webSocket, final String message) {
            socketHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (webSocket != connection) {
                        return;
                    }
                    LogUtils.logMessage("SOCKET-receive msg:" + message);
                    SocketManager.this.onMessage(message);
                }
            });
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {

        }

        // The server started the close: answering it lets OkHttp finish and call onClosed.
        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            onClose(webSocket);
        }

        // A network error, or a failed connect, ends the socket here instead of in onClosed.
        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            onClose(webSocket);
        }

        // Events from an older socket are dropped here too. Unless closed is set, a close of the
        // current socket reconnects straight away.
        private void onClose(final WebSocket webSocket) {
            socketHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (webSocket != connection) {
                        return;
                    }
                    connected = false;
                    state = ConnectionState.DISCONNECTED;
                    notifyStatus(4);
                    if(!closed) {
                        connect();
                    }
                }
            });
        }
    };

    private Runnable heartbeatRunnable = new Runnable() {
        @Override
        public void run() {
            heartbeat();
        }
    };

    public static SocketManager getInstance() {
        if(instance == null) {
            instance = new SocketManager();
        }
        return instance;
    }

    /**
     * The parser order matters: GameMessageParser (cmd 1, 4) is tried before PlayResponseParser
     * (cmd 5, 6, 7), then RoomMessageParser (cmd 8, 9, 10).
     */
    private SocketManager() {
        // SocketEventHandler is registered first, so it gets messages and status changes before
        // handlers added later.
        registerHandler(new SocketEventHandler());
        addParser(new GameMessageParser());
        addParser(new PlayResponseParser());
        addParser(new RoomMessageParser());
    }

    /**
     * The state is LOGINNING while the auth message is in flight. The final state comes from the
     * callback, or is set to LOGIN_FAILED at once when sendAuth reports it could not send.
     */
    public void login() {
        state = ConnectionState.LOGINNING;
        notifyStatus(5);

        boolean sent = GameHeartbeat.sendAuth(new ValueCallback<Boolean>() {
            @Override
            public void onResult(Boolean success) {
                if(success) {
                    state = ConnectionState.LOGIN_SUCCESS;
                    notifyStatus(2);
                } else {
                    state = ConnectionState.LOGIN_FAILED;
                    notifyStatus(3);
                }
            }
        });

        if(!sent) {
            state = ConnectionState.LOGIN_FAILED;
            notifyStatus(3);
        }
    }

    public boolean isLoggedIn() {
        return state == ConnectionState.LOGIN_SUCCESS;
    }

    /**
     * True for DISCONNECTED, CONNECTING and CONNECTFAILED. Every state after the socket opened
     * counts as connected, a failed login included.
     */
    public boolean isDisconnected() {
        return state != ConnectionState.CONNECTED
                && state != ConnectionState.LOGIN_SUCCESS
                && state != ConnectionState.LOGINNING
                && state != ConnectionState.LOGIN_FAILED;
    }

    public boolean isLoginFailed() {
        return state == ConnectionState.LOGIN_FAILED;
    }

    /**
     * Returns false only when the URL is rejected. True means an attempt started, not that it
     * opened; the outcome arrives later through onOpen or onFailure.
     */
    public boolean connect() {
        boolean result = true;
        disconnect();
        // disconnect() marks the manager closed; a new connection is open again
        closed = false;
        // Cleared first so that, if newWebSocket throws, the old socket's events still fail the
        // identity check.
        connection = null;
        notifyStatus(0);
        state = ConnectionState.CONNECTING;
        try {
            // Storing the returned socket here is what lets its events pass the webSocket ==
            // connection check.
            connection = client.newWebSocket(new Request.Builder().url(ServerConfig.wsUrl).build(), callback);
        } catch (IllegalArgumentException e) {
            LogUtils.logException("SocketManager-connect-e>", e);
            state = ConnectionState.CONNECTFAILED;
            result = false;
        }

        return result;
    }

    /**
     * Leaves state unchanged. This socket's later onClosed or onFailure, while it is still the
     * current connection, sets DISCONNECTED and notifies 4 without reconnecting. The call to
     * handler.removeCallbacksAndMessages stops the pending heartbeat.
     */
    public void disconnect() {
        closed = true;
        if(connection != null && connected) {
            connection.close(1000, null);
            connected = false;
        } else if(connection != null) {
            // Not open (yet): an attempt still opening is cancelled, so it never opens.
            connection.cancel();
        }

        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Returns false and drops the message when there is no connection or connected is false.
     * Nothing is queued.
     */
    public boolean send(Message request) {
        boolean result = false;
        if(connection != null && connected) {
            result = true;

            // The wire text is the message's toString(), sent as one text frame.
            String str = request.toString();
            LogUtils.logMessage("SOCKET-send msg:" + str);
            connection.send(str);
        }
        return result;
    }

    public synchronized void registerHandler(Object object) {
        // Duplicates by equals are ignored, so a request that runs send() again is registered only
        // once.
        if(!handlers.contains(object)) {
            handlers.add(object);
        }
    }

    public synchronized void unregisterHandler(Object object) {
        handlers.remove(object);
    }

    public void addParser(MessageParser parser) {
        if(!parsers.contains(parser)) {
            parsers.add(parser);
        }
    }

    /**
     * Every matching method of every handler is called, not just the first. A handler that throws
     * is logged and the rest still run.
     */
    private void dispatch(Message message) {
        if (message == null) {
            return;
        }
        // Iterates a copy because a MessageRequest unregisters itself inside onReceiveMsg, which
        // would otherwise change the list mid-loop.
        for (Object handler : copyHandlers()) {
            // getDeclaredMethods sees only the handler's own class. MessageRequest's methods are
            // added only when it is the direct superclass; other inherited @OnMessage methods are
            // not seen.
            List<Method> methods = new LinkedList<>(Arrays.asList(handler.getClass().getDeclaredMethods()));
            if (handler.getClass().getSuperclass().equals(MessageRequest.class)) {
                methods.addAll(Arrays.asList(handler.getClass().getSuperclass().getDeclaredMethods()));
            }
            for (Method method : methods) {
                OnMessage onMsg = method.getAnnotation(OnMessage.class);
                if (onMsg == null) {
                    continue;
                }
                if (ClassUtil.isSubtypeOf(message.getClass(), onMsg.value())) {
                    method.setAccessible(true);
                    try {
                        method.invoke(handler, message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void notifyStatus(int status) {
        for (Object handler : copyHandlers()) {
            // Only the handler's own declared methods are checked, so inherited @StatusListener
            // methods are not called.
            for (final Method method : handler.getClass().getDeclaredMethods()) {
                StatusListener listener = method.getAnnotation(StatusListener.class);
                if (listener == null) {
                    continue;
                }
                boolean matched = false;
                // Example: a listener with statuses {2, 3} runs on login success and login failure
                // only.
                for (int target : listener.statuses()) {
                    if (target == status) {
                        matched = true;
                        break;
                    }
                }
                if (matched) {
                    method.setAccessible(true);
                    try {
                        method.invoke(handler, status);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private synchronized List<Object> copyHandlers() {
        return new ArrayList<Object>(handlers);
    }

    /**
     * Text that fails parsing, or whose parsed root fails isJsonObject(), is dropped.
     */
    private void onMessage(String msg) {
        JsonElement obj = null;
        try {
            JsonParser parser = new JsonParser();
            obj = parser.parse(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(obj == null || !obj.isJsonObject()) {
            return;
        }

        // A message that no parser recognises gets null from all three and is dropped without
        // dispatch.
        Iterator<MessageParser> iterator = parsers.iterator();
        while (iterator.hasNext()) {
            Message message = iterator.next().parse(obj);
            if(message != null) {
                dispatch(message);
                break;
            }
        }
    }

    /**
     * Clearing first keeps at most one heartbeat pending, even when onOpen reschedules while one
     * is still queued.
     */
    private void scheduleHeartbeat() {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(heartbeatRunnable, 15000);
    }

    private void heartbeat() {
        if(connection != null && connected) {
            GameHeartbeat.sendHeartbeat(new Runnable() {
                @Override
                public void run() {
                    LogUtils.logMessage("SOCKET-heartbeat response");
                }
            });
        }
        // The cycle keeps running through a reconnect while closed is false. It sends only while
        // connected and stops after disconnect().
        if(!closed) {
            //调度下一次发送
            scheduleHeartbeat();
        }
    }
}
