// Stands in for the app's server-side data: the rooms, users, games, wins and orders behind its HTTP API
// and its game WebSocket server, kept in memory and loaded at start from data.json beside this file.
package cn.galtadex.cupid.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import okhttp3.WebSocket;

/** All state; callers hold the lock of this object while they read or change it. */
final class Store {
    static final Gson GSON = new Gson();

    // The data file's shape.
    static class Data {
        Version version;
        JsonObject infos;
        JsonObject winShowDesc;
        NewUser newUser;
        Grid grid;
        String gameVideoUrl;
        WechatPay wechatPay;
        List<Stage> stages;
        List<Banner> banners;
        List<Room> rooms;
    }

    static class Version {
        int versionCode;
        String forceUpdate;
        String latestUrl;
        String updateDescribe;
    }

    static class NewUser {
        int coins;
        String nickName;
        String headimgurl;
    }

    static class Grid {
        int width;
        int height;
    }

    static class WechatPay {
        String appId;
        String partnerId;
    }

    static class Stage {
        String id;
        String name;
        String href;
    }

    static class Banner {
        String src;
        String desc;
        String href;
    }

    static class Room {
        String roomId;
        List<String> stageIds;
        String productName;
        List<String> productPicUrl;
        int unitCoin;
        int playTime;
        List<Camera> agoraUids;
        Spot prize;
    }

    static class Camera {
        int uid;
        int direction;
    }

    static class Spot {
        int x;
        int y;
    }

    // The state built while the server runs.
    static class User {
        String uid;
        String token;
        String nickName;
        String headimgurl;
        int coins;
        final Set<String> aliases = new LinkedHashSet<>();
    }

    static class Game {
        String gameId;
        Room room;
        User user;
        WebSocket socket;
        int x;
        int y;
        boolean over;
        boolean win;
        long endTime;
        final List<String> appeals = new ArrayList<>();
    }

    static class Order {
        String orderId;
        User user;
        int coinCount;
        int giftCoinCount;
        String status;
        Map<String, String> form;
    }

    static final String UNPAID = "10";
    static final String PAID = "20";

    final Data data;
    String baseUrl;
    final Map<String, User> usersByLogin = new HashMap<>();
    final Map<String, User> usersByToken = new HashMap<>();
    final Map<String, User> usersByUid = new HashMap<>();
    final Map<String, Set<User>> members = new HashMap<>();
    final Map<String, Integer> revisions = new HashMap<>();
    final Map<String, Game> games = new HashMap<>();
    final Map<String, Game> running = new HashMap<>();
    final List<Game> wins = new ArrayList<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<WebSocket, User> sockets = new LinkedHashMap<>();
    final Map<String, Integer> calls = new HashMap<>();
    private int nextUid = 100001;
    private int nextGame = 1;
    private int nextOrder = 1;

    Store() {
        try (InputStream in = Store.class.getResourceAsStream("data.json")) {
            if (in == null) {
                throw new IllegalStateException("data.json is not on the class path");
            }
            data = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.class);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        for (Room room : data.rooms) {
            members.put(room.roomId, new LinkedHashSet<User>());
            revisions.put(room.roomId, 0);
        }
    }

    /** A path of the data file starting with "/" is on this server; other URLs are kept as they are. */
    String url(String value) {
        return value != null && value.startsWith("/") ? baseUrl + value : value;
    }

    Room room(String roomId) {
        for (Room room : data.rooms) {
            if (room.roomId.equals(roomId)) {
                return room;
            }
        }
        return null;
    }

    final Map<String, User> devices = new HashMap<>();

    User newUser(String nickName, String headimgurl) {
        User user = new User();
        user.uid = String.valueOf(nextUid++);
        user.token = UUID.randomUUID().toString().replace("-", "");
        user.nickName = nickName != null && !nickName.isEmpty() ? nickName : data.newUser.nickName + user.uid;
        user.headimgurl = headimgurl != null && !headimgurl.isEmpty() ? headimgurl : url(data.newUser.headimgurl);
        user.coins = data.newUser.coins;
        usersByToken.put(user.token, user);
        usersByUid.put(user.uid, user);
        return user;
    }

    User userByToken(String token) {
        return token == null ? null : usersByToken.get(token);
    }

    /** Before login a push alias is bound to the device (its imei header), kept as a user without a token. */
    User device(String imei) {
        if (imei == null || imei.isEmpty()) {
            return null;
        }
        if (!devices.containsKey(imei)) {
            User device = new User();
            device.uid = imei;
            devices.put(imei, device);
        }
        return devices.get(imei);
    }

    /** 1 (in game) while someone plays the room, else 2 (idle). */
    int status(Room room) {
        return running.containsKey(room.roomId) ? 1 : 2;
    }

    void changed(Room room) {
        revisions.put(room.roomId, revisions.get(room.roomId) + 1);
    }

    int catchCount(Room room) {
        int count = 0;
        for (Game game : wins) {
            if (game.room == room) {
                count++;
            }
        }
        return count;
    }

    Game startGame(Room room, User user, WebSocket socket) {
        Game game = new Game();
        game.gameId = "G" + nextGame++;
        game.room = room;
        game.user = user;
        game.socket = socket;
        user.coins -= room.unitCoin;
        games.put(game.gameId, game);
        running.put(room.roomId, game);
        changed(room);
        return game;
    }

    void endGame(Game game, boolean win) {
        game.over = true;
        game.win = win;
        game.endTime = System.currentTimeMillis();
        if (win) {
            wins.add(game);
        }
        if (running.get(game.room.roomId) == game) {
            running.remove(game.room.roomId);
        }
        changed(game.room);
    }

    Order newOrder(User user, int coinCount, int giftCoinCount) {
        Order order = new Order();
        order.orderId = "O" + (1000000 + nextOrder++);
        order.user = user;
        order.coinCount = coinCount;
        order.giftCoinCount = giftCoinCount;
        order.status = UNPAID;
        orders.put(order.orderId, order);
        return order;
    }

    static String time(String pattern, long millis) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    static String hex(String algorithm, String text) {
        try {
            StringBuilder out = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                out.append(String.format("%02x", b));
            }
            return out.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A JSON object of alternating keys and values; null values are left out. */
    static JsonObject obj(Object... keysAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) {
                object.add((String) keysAndValues[i], GSON.toJsonTree(keysAndValues[i + 1]));
            }
        }
        return object;
    }
}
