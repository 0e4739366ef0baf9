/*
 * Acts as a second client of the server, using plain HTTP and the game WebSocket. The constructor
 * logs in with a code and keeps the token, uid and nickName. It then opens the socket and
 * authenticates it with a cmd 1 frame, so a Player can send as soon as it is built. Every HTTP and
 * socket reply is asserted to carry code 0, so a server error fails the test at that call. win
 * chains send calls into one game: cmd 5 starts it, and cmd 6 moves the claw and drops it.
 */
package cn.galtadex.cupid.android;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Another user of the stand-in server, as a second copy of the app would be: plain HTTP and game socket calls. */
final class Player {
    final String token;
    final String uid;
    final String nick;
    private final String baseUrl;
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Filled from the socket listener's thread and drained by send; send drops any frame whose seq
     * it is not waiting for.
     */
    private final BlockingQueue<JsonObject> frames = new LinkedBlockingQueue<>();
    private final WebSocket socket;
    /**
     * Next request number; a reply is matched to its request by this value.
     */
    private long seq = 1;

    Player(Host host, String code) throws Exception {
        baseUrl = host.server.baseUrl();
        JsonObject login = call(new Request.Builder().url(baseUrl + "/cupid/user/login")
                .post(new FormBody.Builder().add("code", code).build()));
        token = login.get("token").getAsString();
        uid = login.getAsJsonObject("data").get("uid").getAsString();
        nick = login.getAsJsonObject("data").get("nickName").getAsString();
        // The socket url is derived by replacing every http in the base url with ws, then adding
        // /cupid/ws.
        socket = client.newWebSocket(new Request.Builder().url(baseUrl.replace("http", "ws") + "/cupid/ws").build(),
                new WebSocketListener() {
                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        frames.add(JsonParser.parseString(text).getAsJsonObject());
                    }
                });
        // Blocks until the seq 1 reply arrives, so the constructor returns only after the token is
        // accepted.
        send(1, "token", token);
    }

    JsonObject get(String pathAndQuery) throws IOException {
        // Returns only the reply's data member; the code check has already run in call.
        return call(new Request.Builder().url(baseUrl + "/" + pathAndQuery)).getAsJsonObject("data");
    }

    void post(String path, String... form) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        // form holds name and value in turn; an odd length throws ArrayIndexOutOfBoundsException
        // on the last name.
        for (int i = 0; i < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
        }
        call(new Request.Builder().url(baseUrl + "/" + path).post(body.build()));
    }

    private JsonObject call(Request.Builder request) throws IOException {
        // token is still null during the constructor's login call, so that request carries an
        // empty token header.
        try (Response response = client.newCall(request.header("token", token == null ? "" : token).build()).execute()) {
            JsonObject reply = JsonParser.parseString(response.body().string()).getAsJsonObject();
            assertEquals(reply.toString(), 0, reply.get("code").getAsInt());
            return reply;
        }
    }

    /** Sends a request of the game socket and returns the body of its reply. */
    JsonObject send(int cmd, Object... body) throws InterruptedException {
        long mine = seq++;
        JsonObject header = new JsonObject();
        header.addProperty("cmd", cmd);
        header.addProperty("seq", mine);
        JsonObject frame = new JsonObject();
        frame.add("header", header);
        JsonObject content = new JsonObject();
        for (int i = 0; i < body.length; i += 2) {
            // Every value is sent as its toString, so the number 1 goes out as the string "1".
            content.addProperty((String) body[i], body[i + 1].toString());
        }
        frame.add("body", content);
        socket.send(frame.toString());
        // Frames with another seq, such as pushes or replies to earlier requests, are discarded;
        // ten seconds without any frame fails the test.
        while (true) {
            JsonObject reply = frames.poll(10, TimeUnit.SECONDS);
            assertTrue("no reply to cmd " + cmd, reply != null);
            if (reply.getAsJsonObject("header").get("seq").getAsLong() == mine) {
                assertEquals(reply.toString(), 0, reply.getAsJsonObject("body").get("code").getAsInt());
                return reply.getAsJsonObject("body");
            }
        }
    }

    /** Plays one game in the room: moves the claw over the prize and catches it; returns the gameId. */
    String win(Host host, String roomId) throws InterruptedException {
        // cmd 5 starts a game and its reply's data carries the gameId; the first spot[0] cmd 6
        // moves go right, the rest forward, one step each, then down catches.
        String gameId = send(5, "roomId", roomId).getAsJsonObject("data").get("gameId").getAsString();
        int[] spot = host.server.prizeSpot(roomId);
        for (int i = 0; i < spot[0] + spot[1]; i++) {
            send(6, "roomId", roomId, "gameId", gameId, i < spot[0] ? "right" : "forward", 1);
        }
        send(6, "roomId", roomId, "gameId", gameId, "down", 1);
        return gameId;
    }

    void close() {
        // Closes with the normal closure code 1000.
        socket.close(1000, null);
    }
}
