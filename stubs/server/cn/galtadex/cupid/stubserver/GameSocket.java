// Stands in for the app's game WebSocket server (path /cupid/ws): one JSON text frame
// {header:{..., cmd, seq}, body:{...}} per message. Replies echo the request's cmd and seq; pushes use seq 0.
// cmd 1 auth by token, 4 heartbeat, 5 start a game, 6 move or catch, 7 game state (push), 8 chat,
// 9 chat broadcast, 10 win broadcast. One instance per connection.
package cn.galtadex.cupid.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

final class GameSocket extends WebSocketListener {
    static final String PATH = "/cupid/ws";

    private final Store store;
    /** The user of this connection once cmd 1 has succeeded. */
    private Store.User user;

    GameSocket(Store store) {
        this.store = store;
    }

    @Override
    public void onMessage(WebSocket socket, String text) {
        int cmd;
        long seq;
        JsonObject body;
        try {
            JsonObject frame = JsonParser.parseString(text).getAsJsonObject();
            JsonObject header = frame.getAsJsonObject("header");
            cmd = header.get("cmd").getAsInt();
            seq = header.get("seq").getAsLong();
            body = frame.has("body") && frame.get("body").isJsonObject() ? frame.getAsJsonObject("body") : new JsonObject();
        } catch (RuntimeException e) {
            return; // not a frame of this protocol: dropped
        }
        synchronized (store) {
            handle(socket, cmd, seq, body);
        }
    }

    private void handle(WebSocket socket, int cmd, long seq, JsonObject body) {
        if (cmd == 1) {
            user = store.userByToken(string(body, "token"));
            if (user == null) {
                store.sockets.remove(socket);
                socket.send(frame(cmd, seq, Store.obj("code", 1005)));
            } else {
                store.sockets.put(socket, user);
                socket.send(frame(cmd, seq, Store.obj("code", 0)));
            }
            return;
        }
        if (user == null) {
            socket.send(frame(cmd, seq, Store.obj("code", 1005)));
            return;
        }
        switch (cmd) {
            case 4:
                socket.send(frame(cmd, seq, Store.obj("code", 0)));
                break;
            case 5:
                startGame(socket, seq, body);
                break;
            case 6:
                move(socket, seq, body);
                break;
            case 8: {
                Store.Room room = store.room(string(body, "roomId"));
                String content = string(body, "content");
                if (room == null || content == null || content.isEmpty()) {
                    socket.send(frame(cmd, seq, Store.obj("code", 1)));
                    break;
                }
                socket.send(frame(cmd, seq, Store.obj("code", 0)));
                broadcast(frame(9, 0, Store.obj("roomId", room.roomId, "content", content)));
                break;
            }
            default:
                break; // no such command: dropped
        }
    }

    /** 1011 while someone else plays the room, 1013 when the user's coins are short of unitCoin. */
    private void startGame(WebSocket socket, long seq, JsonObject body) {
        Store.Room room = store.room(string(body, "roomId"));
        if (room == null) {
            socket.send(frame(5, seq, Store.obj("code", 1)));
            return;
        }
        Store.Game running = store.running.get(room.roomId);
        if (running != null && running.user != user) {
            socket.send(frame(5, seq, Store.obj("code", 1011)));
            return;
        }
        if (user.coins < room.unitCoin) {
            socket.send(frame(5, seq, Store.obj("code", 1013)));
            return;
        }
        if (running != null) {
            store.endGame(running, false); // the same user starts again: the old game is lost
        }
        Store.Game game = store.startGame(room, user, socket);
        socket.send(frame(5, seq, Store.obj("code", 0, "data", Store.obj("gameId", game.gameId))));
        socket.send(frame(7, 0, state(game, 0, 0)));
    }

    /**
     * Each press (value 1) moves the claw one step on the grid, from (0,0): left/right change x, forward/backward
     * change y, and the edges stop it. down:1 catches: a win when the claw is over the room's prize spot.
     */
    private void move(WebSocket socket, long seq, JsonObject body) {
        Store.Game game = store.games.get(string(body, "gameId"));
        if (game == null || game.user != user || game.over || !game.room.roomId.equals(string(body, "roomId"))) {
            socket.send(frame(6, seq, Store.obj("code", 1)));
            return;
        }
        socket.send(frame(6, seq, Store.obj("code", 0)));
        if (pressed(body, "down")) {
            boolean win = game.x == game.room.prize.x && game.y == game.room.prize.y;
            store.endGame(game, win);
            if (win) {
                socket.send(frame(7, 0, state(game, 0, 1)));
                socket.send(frame(7, 0, state(game, 1, 1)));
                broadcast(frame(10, 0, Store.obj("userName", user.nickName, "roomId", game.room.roomId,
                        "productName", game.room.productName, "win", "1")));
            } else {
                socket.send(frame(7, 0, state(game, 1, 0)));
            }
            return;
        }
        Store.Grid grid = store.data.grid;
        if (pressed(body, "left")) {
            game.x = Math.max(0, game.x - 1);
        }
        if (pressed(body, "right")) {
            game.x = Math.min(grid.width - 1, game.x + 1);
        }
        if (pressed(body, "forward")) {
            game.y = Math.min(grid.height - 1, game.y + 1);
        }
        if (pressed(body, "backward")) {
            game.y = Math.max(0, game.y - 1);
        }
    }

    /** A closed connection loses its running games, so the room is free again. */
    private void forget(WebSocket socket) {
        synchronized (store) {
            store.sockets.remove(socket);
            for (Store.Game game : new ArrayList<>(store.running.values())) {
                if (game.socket == socket) {
                    store.endGame(game, false);
                }
            }
        }
    }

    @Override
    public void onClosing(WebSocket socket, int code, String reason) {
        socket.close(1000, null);
        forget(socket);
    }

    @Override
    public void onClosed(WebSocket socket, int code, String reason) {
        forget(socket);
    }

    @Override
    public void onFailure(WebSocket socket, Throwable t, Response response) {
        forget(socket);
    }

    private void broadcast(String frame) {
        for (WebSocket socket : store.sockets.keySet()) {
            socket.send(frame);
        }
    }

    private static JsonObject state(Store.Game game, int over, int win) {
        return Store.obj("gameId", game.gameId, "start", 1, "over", over, "win", win);
    }

    private static String frame(int cmd, long seq, JsonObject body) {
        JsonObject header = Store.obj("magicNum", -1435448099, "version", 1, "appCode", 1, "msgType", 1,
                "checkData", 1, "checkKey", 1, "bodyLength", 1, "cmd", cmd, "seq", seq);
        return Store.obj("header", header, "body", body).toString();
    }

    private static boolean pressed(JsonObject body, String key) {
        JsonElement value = body.get(key);
        try {
            return value != null && value.isJsonPrimitive() && value.getAsInt() == 1;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static String string(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }
}
