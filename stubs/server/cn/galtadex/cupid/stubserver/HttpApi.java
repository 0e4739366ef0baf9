// Stands in for the app's HTTP JSON API (the server at ServerConfig's base URL): every path the app calls,
// answered from the Store's state in the envelope {code, codeMsg, token, data}. GET reads the query, POST a
// form body; the caller is known by its `token` header (login and config are open). Also hands the game
// path /cupid/ws over to GameSocket.
package cn.galtadex.cupid.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Maps each recorded request to a reply: the path is split from its query, the game path is
 * upgraded to a new GameSocket, and any other path must be in METHODS with the matching HTTP
 * method or it gets a 404 or 405 envelope. Each call past that check runs inside the Store's
 * monitor, the same lock GameSocket takes for its frames, so HTTP and socket changes to rooms,
 * games and orders never interleave, and the per-path count in store.calls is bumped before
 * parsing. Login and config are answered without a user; other paths need a user found by the
 * token header, except that an alias call with no token falls back to the device found by its imei
 * header, and no user gives code 1005. Any BadRequest thrown by the parameter helpers (text,
 * integer, positive, nonNegative, room, game, parse) becomes an HTTP 200 envelope with code 1 and
 * its message.
 */
final class HttpApi extends Dispatcher {
    private static final Map<String, String> METHODS = new HashMap<>();

    static {
        METHODS.put("/cupid/user/login", "POST");
        METHODS.put("/cupid/user/bindAlias", "POST");
        METHODS.put("/cupid/user/unbindAlias", "POST");
        METHODS.put("/cupid/config/getInfo", "GET");
        METHODS.put("/cupid/room/list", "GET");
        METHODS.put("/cupid/room/check", "GET");
        METHODS.put("/cupid/room/lastWinRecord", "GET");
        METHODS.put("/cupid/room/detail", "GET");
        METHODS.put("/cupid/room/joinRoom", "POST");
        METHODS.put("/cupid/room/exitRoom", "POST");
        METHODS.put("/cupid/room/dynamicData", "GET");
        METHODS.put("/cupid/room/winHistory", "GET");
        METHODS.put("/cupid/room/finishGame", "GET");
        METHODS.put("/cupid/agora/getDynamicKey", "GET");
        METHODS.put("/cupid/product/getProduct", "GET");
        METHODS.put("/cupid/pay/prepay", "POST");
        METHODS.put("/cupid/pay/status", "GET");
        METHODS.put("/cupid/appeal/create", "POST");
        METHODS.put("/share/info", "GET");
    }

    /** A missing or bad parameter: answered with code 1 and the message. */
    private static final class BadRequest extends RuntimeException {
        BadRequest(String message) {
            super(message);
        }
    }

    private final Store store;

    HttpApi(Store store) {
        this.store = store;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String target = request.getPath();
        int mark = target.indexOf('?');
        String path = mark < 0 ? target : target.substring(0, mark);
        if (path.equals(GameSocket.PATH)) {
            return new MockResponse().withWebSocketUpgrade(new GameSocket(store));
        }
        String method = METHODS.get(path);
        if (method == null) {
            return reply(404, envelope(404, "没有这个接口: " + path, null, null));
        }
        if (!method.equals(request.getMethod())) {
            return reply(405, envelope(405, path + " 只接受 " + method, null, null));
        }
        String encoded = method.equals("GET") ? (mark < 0 ? "" : target.substring(mark + 1))
                : request.getBody().readUtf8();
        synchronized (store) {
            store.calls.merge(path, 1, Integer::sum);
            try {
                Map<String, String> params = parse(encoded);
                if (path.equals("/cupid/user/login")) {
                    return login(params);
                }
                if (path.equals("/cupid/config/getInfo")) {
                    return ok(config(request.getHeader("appVersion")));
                }
                Store.User user = store.userByToken(request.getHeader("token"));
                if (request.getHeader("token") == null && path.endsWith("Alias")) {
                    user = store.device(request.getHeader("imei"));
                }
                if (user == null) {
                    return reply(200, envelope(1005, "登录失效，请重新登录", null, null));
                }
                return ok(handle(path, params, user));
            } catch (BadRequest e) {
                return reply(200, envelope(1, e.getMessage(), null, null));
            }
        }
    }

    /** The data of a successful call, or null for a call without data. */
    private Object handle(String path, Map<String, String> params, Store.User user) {
        switch (path) {
            case "/cupid/user/bindAlias":
                user.aliases.add(integer(params, "type") + ":" + text(params, "alias"));
                return null;
            case "/cupid/user/unbindAlias":
                user.aliases.remove(integer(params, "type") + ":" + text(params, "alias"));
                return null;
            case "/cupid/room/list":
                return roomList(params);
            case "/cupid/room/check":
                return Store.obj("status", store.status(room(params)));
            case "/cupid/room/lastWinRecord":
                return lastWinRecord();
            case "/cupid/room/detail":
                return summary(room(params));
            case "/cupid/room/joinRoom": {
                Store.Room room = room(params);
                if (store.members.get(room.roomId).add(user)) {
                    store.changed(room);
                }
                return Store.obj("baseInfo", baseInfo(room, user), "dynamicInfo", dynamicInfo(room));
            }
            case "/cupid/room/exitRoom": {
                Store.Room room = room(params);
                if (store.members.get(room.roomId).remove(user)) {
                    store.changed(room);
                }
                return null;
            }
            case "/cupid/room/dynamicData": {
                Store.Room room = room(params);
                if (!params.containsKey("signKey")) {
                    throw new BadRequest("缺少参数 signKey");
                }
                return dynamicInfo(room);
            }
            case "/cupid/room/winHistory":
                return winHistory(room(params), params);
            case "/cupid/room/finishGame": {
                Store.Game game = game(params, user);
                if (!game.room.roomId.equals(text(params, "roomId"))) {
                    throw new BadRequest("游戏 " + game.gameId + " 不在房间 " + params.get("roomId"));
                }
                if (!game.over) {
                    store.endGame(game, false);
                }
                return null;
            }
            case "/cupid/agora/getDynamicKey": {
                Store.Room room = room(params);
                return Store.obj("uid", Integer.parseInt(user.uid),
                        "key", Store.hex("SHA-1", room.roomId + ":" + user.uid));
            }
            case "/cupid/product/getProduct":
                return Store.obj("picUrls", urls(room(params).productPicUrl));
            case "/cupid/pay/prepay":
                return prepay(params, user);
            case "/cupid/pay/status": {
                Store.Order order = store.orders.get(text(params, "orderId"));
                if (order == null || order.user != user) {
                    throw new BadRequest("订单不存在: " + params.get("orderId"));
                }
                return Store.obj("status", order.status);
            }
            case "/cupid/appeal/create": {
                Store.Game game = game(params, user);
                game.appeals.add(text(params, "content"));
                return null;
            }
            case "/share/info":
                return shareInfo(params, user);
            default:
                throw new IllegalStateException(path);
        }
    }

    private MockResponse login(Map<String, String> params) {
        String key;
        if (!empty(params.get("code"))) {
            key = "code:" + params.get("code");
        } else if (!empty(params.get("openid"))) {
            key = "openid:" + params.get("openid");
        } else {
            throw new BadRequest("缺少参数 code");
        }
        Store.User user = store.usersByLogin.get(key);
        if (user == null) {
            user = store.newUser(params.get("nickname"), params.get("imageurl"));
            store.usersByLogin.put(key, user);
        }
        String sid = Store.hex("SHA-1", user.token + ":" + System.nanoTime());
        return reply(200, envelope(0, "成功", user.token, Store.obj("uid", user.uid, "nickName", user.nickName)))
                .addHeader("Set-Cookie", "sid=" + sid + "; Path=/");
    }

    /** The update is offered only when the data's versionCode is newer than the app's appVersion header. */
    private JsonObject config(String appVersion) {
        int appCode;
        try {
            appCode = Integer.parseInt(appVersion);
        } catch (NumberFormatException e) {
            throw new BadRequest("缺少或错误的 appVersion: " + appVersion);
        }
        Store.Version version = store.data.version;
        JsonObject update = version.versionCode > appCode
                ? Store.obj("forceUpdate", version.forceUpdate, "latestUrl", store.url(version.latestUrl),
                        "updateDescribe", version.updateDescribe)
                : null;
        return Store.obj("version", update, "infos", store.data.infos, "winShowDesc", store.data.winShowDesc);
    }

    private JsonObject roomList(Map<String, String> params) {
        int pageNum = positive(params, "pageNum");
        int pageSize = positive(params, "pageSize");
        String stageId = params.get("stageId");
        if (!empty(stageId) && stage(stageId) == null) {
            throw new BadRequest("分场不存在: " + stageId);
        }
        List<Store.Room> rooms = new ArrayList<>();
        for (Store.Room room : store.data.rooms) {
            if (empty(stageId) || room.stageIds.contains(stageId)) {
                rooms.add(room);
            }
        }
        JsonArray list = new JsonArray();
        int from = (pageNum - 1) * pageSize;
        for (int i = from; i < rooms.size() && i < from + pageSize; i++) {
            list.add(summary(rooms.get(i)));
        }
        JsonArray banners = new JsonArray();
        for (Store.Banner banner : store.data.banners) {
            banners.add(Store.obj("src", store.url(banner.src), "desc", banner.desc, "href", store.url(banner.href)));
        }
        JsonArray stages = new JsonArray();
        for (Store.Stage stage : store.data.stages) {
            stages.add(Store.obj("id", stage.id, "name", stage.name, "href", store.url(stage.href)));
        }
        return Store.obj("banners", banners, "lastWinRecord", lastWinRecord(), "specialStageList", stages,
                "hasMore", from + pageSize < rooms.size(), "list", list);
    }

    /** The newest 20 wins of all rooms, newest first. */
    private JsonArray lastWinRecord() {
        JsonArray records = new JsonArray();
        for (int i = store.wins.size() - 1; i >= 0 && records.size() < 20; i--) {
            Store.Game game = store.wins.get(i);
            records.add(Store.obj("nickName", game.user.nickName, "productName", game.room.productName,
                    "winTime", Store.time("MM-dd HH:mm", game.endTime)));
        }
        return records;
    }

    private JsonObject summary(Store.Room room) {
        return Store.obj("roomId", room.roomId, "status", store.status(room), "productName", room.productName,
                "productPicUrl", urls(room.productPicUrl), "unitCoin", room.unitCoin);
    }

    private JsonObject baseInfo(Store.Room room, Store.User user) {
        JsonArray cameras = new JsonArray();
        for (Store.Camera camera : room.agoraUids) {
            cameras.add(Store.obj("uid", camera.uid, "direction", camera.direction));
        }
        return Store.obj("roomId", room.roomId, "productName", room.productName,
                "productPicUrl", urls(room.productPicUrl), "unitCoin", room.unitCoin, "playTime", room.playTime,
                "userBalanceCoin", user.coins, "agoraUids", cameras);
    }

    /** Members are the users who joined and have not left; catchCount counts the room's wins. */
    private JsonObject dynamicInfo(Store.Room room) {
        List<String> avatars = new ArrayList<>();
        for (Store.User member : store.members.get(room.roomId)) {
            avatars.add(member.headimgurl);
        }
        return Store.obj("signKey", room.roomId + "-" + store.revisions.get(room.roomId), "picUrls", avatars,
                "memberCount", avatars.size(), "catchCount", store.catchCount(room));
    }

    /** The room's wins, newest first, paged. */
    private JsonObject winHistory(Store.Room room, Map<String, String> params) {
        int pageNum = positive(params, "pageNum");
        int pageSize = positive(params, "pageSize");
        List<Store.Game> wins = new ArrayList<>();
        for (int i = store.wins.size() - 1; i >= 0; i--) {
            if (store.wins.get(i).room == room) {
                wins.add(store.wins.get(i));
            }
        }
        JsonArray list = new JsonArray();
        int from = (pageNum - 1) * pageSize;
        for (int i = from; i < wins.size() && i < from + pageSize; i++) {
            Store.Game game = wins.get(i);
            list.add(Store.obj("nickName", game.user.nickName, "headimgurl", game.user.headimgurl,
                    "timeDesc", Store.time("yyyy-MM-dd HH:mm", game.endTime),
                    "gameVideoUrl", store.url(String.format(store.data.gameVideoUrl, game.gameId))));
        }
        return Store.obj("hasMore", from + pageSize < wins.size(), "list", list);
    }

    /** Makes an unpaid order and answers the pay SDK's fields for it (payType 5 WeChat, 6 Alipay). */
    private JsonObject prepay(Map<String, String> params, Store.User user) {
        int coinCount = nonNegative(params, "coinCount");
        int giftCoinCount = nonNegative(params, "giftCoinCount");
        float price;
        try {
            price = Float.parseFloat(text(params, "price"));
        } catch (NumberFormatException e) {
            throw new BadRequest("参数错误 price: " + params.get("price"));
        }
        if (!(price > 0)) {
            throw new BadRequest("参数错误 price: " + params.get("price"));
        }
        if (!params.containsKey("shopId")) {
            throw new BadRequest("缺少参数 shopId");
        }
        integer(params, "roomId");
        int orderType = integer(params, "orderType");
        if (orderType == 4) {
            try {
                Long.parseLong(text(params, "productId"));
            } catch (NumberFormatException e) {
                throw new BadRequest("参数错误 productId: " + params.get("productId"));
            }
        }
        int payType = integer(params, "payType");
        if (payType != 5 && payType != 6) {
            throw new BadRequest("不支持的 payType: " + payType);
        }
        Store.Order order = store.newOrder(user, coinCount, giftCoinCount);
        order.form = params;
        if (payType == 6) {
            return Store.obj("orderId", order.orderId, "aliPayForm", "out_trade_no=" + order.orderId
                    + "&total_amount=" + params.get("price") + "&subject=" + (coinCount + giftCoinCount));
        }
        String appId = store.data.wechatPay.appId;
        String partnerId = store.data.wechatPay.partnerId;
        String prepayId = "wx" + order.orderId;
        String nonceStr = Store.hex("MD5", order.orderId + ":" + user.uid);
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        String sign = Store.hex("MD5", "appid=" + appId + "&noncestr=" + nonceStr + "&package=Sign=WXPay&partnerid="
                + partnerId + "&prepayid=" + prepayId + "&timestamp=" + timeStamp).toUpperCase();
        return Store.obj("orderId", order.orderId, "appId", appId, "partnerId", partnerId, "prepayId", prepayId,
                "packageValue", "Sign=WXPay", "nonceStr", nonceStr, "timeStamp", timeStamp, "sign", sign);
    }

    private JsonObject shareInfo(Map<String, String> params, Store.User user) {
        integer(params, "tmpId");
        Store.Game game = store.games.get(text(params, "ext"));
        if (game == null || game.user != user) {
            throw new BadRequest("游戏不存在: " + params.get("ext"));
        }
        String title = user.nickName + (game.win ? " 抓中了 " : " 在抓 ") + game.room.productName;
        return Store.obj("title", title, "content", title + "，快来一起玩！",
                "shareUrl", store.url("/h5/share.html?gameId=" + game.gameId),
                "imgUrl", urls(game.room.productPicUrl).get(0));
    }

    private Store.Room room(Map<String, String> params) {
        Store.Room room = store.room(text(params, "roomId"));
        if (room == null) {
            throw new BadRequest("房间不存在: " + params.get("roomId"));
        }
        return room;
    }

    private Store.Game game(Map<String, String> params, Store.User user) {
        Store.Game game = store.games.get(text(params, "gameId"));
        if (game == null || game.user != user) {
            throw new BadRequest("游戏不存在: " + params.get("gameId"));
        }
        return game;
    }

    private Store.Stage stage(String id) {
        for (Store.Stage stage : store.data.stages) {
            if (stage.id.equals(id)) {
                return stage;
            }
        }
        return null;
    }

    private List<String> urls(List<String> values) {
        List<String> urls = new ArrayList<>();
        for (String value : values) {
            urls.add(store.url(value));
        }
        return urls;
    }

    private static String text(Map<String, String> params, String name) {
        String value = params.get(name);
        if (empty(value)) {
            throw new BadRequest("缺少参数 " + name);
        }
        return value;
    }

    private static int integer(Map<String, String> params, String name) {
        try {
            return Integer.parseInt(text(params, name));
        } catch (NumberFormatException e) {
            throw new BadRequest("参数错误 " + name + ": " + params.get(name));
        }
    }

    private static int positive(Map<String, String> params, String name) {
        int value = integer(params, name);
        if (value < 1) {
            throw new BadRequest("参数错误 " + name + ": " + value);
        }
        return value;
    }

    private static int nonNegative(Map<String, String> params, String name) {
        int value = integer(params, name);
        if (value < 0) {
            throw new BadRequest("参数错误 " + name + ": " + value);
        }
        return value;
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    /** Reads `k=v&k2=v2` (a query or a form body), decoding each name and value. */
    private static Map<String, String> parse(String encoded) {
        Map<String, String> params = new HashMap<>();
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                throw new BadRequest("参数编码错误: " + pair);
            }
        }
        return params;
    }

    private static JsonObject envelope(int code, String codeMsg, String token, Object data) {
        return Store.obj("code", code, "codeMsg", codeMsg, "token", token, "data", data);
    }

    private static MockResponse ok(Object data) {
        return reply(200, envelope(0, "成功", null, data));
    }

    private static MockResponse reply(int status, JsonObject body) {
        return new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(body.toString());
    }
}
