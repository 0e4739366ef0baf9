// Stands in for the app's servers: its HTTP JSON API (HttpApi) and its game WebSocket server (GameSocket, at
// /cupid/ws), both on one loopback port, for tests and the start command. The app reaches it only through the
// base URL it saves with ServerConfig.saveEnvConfig(baseUrl(), ...).
package cn.galtadex.cupid.stubserver;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.MockWebServer;

public final class StubServer {
    private final Store store = new Store();
    private final MockWebServer server = new MockWebServer();

    private StubServer() {
    }

    /** Loads data.json and starts on 127.0.0.1 on a free port. */
    public static StubServer start() throws IOException {
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        StubServer stub = new StubServer();
        stub.server.setDispatcher(new HttpApi(stub.store));
        stub.server.start(InetAddress.getByName("127.0.0.1"), 0);
        synchronized (stub.store) {
            stub.store.baseUrl = "http://127.0.0.1:" + stub.server.getPort();
        }
        return stub;
    }

    /** `http://127.0.0.1:<port>`, without a trailing '/'. */
    public String baseUrl() {
        synchronized (store) {
            return store.baseUrl;
        }
    }

    /** Marks the order paid (status "20") and adds its coins to its user; false for an unknown or paid order. */
    public boolean markPaid(String orderId) {
        synchronized (store) {
            Store.Order order = store.orders.get(orderId);
            if (order == null || order.status.equals(Store.PAID)) {
                return false;
            }
            order.status = Store.PAID;
            order.user.coins += order.coinCount + order.giftCoinCount;
            return true;
        }
    }

    /** The ids of the orders made by prepay, oldest first. */
    public List<String> orderIds() {
        synchronized (store) {
            return new ArrayList<>(store.orders.keySet());
        }
    }

    /** The form fields the prepay request that made the order sent. */
    public Map<String, String> prepayForm(String orderId) {
        synchronized (store) {
            return new HashMap<>(store.orders.get(orderId).form);
        }
    }

    /** How many requests for the API path (such as "/cupid/room/dynamicData") have come in. */
    public int calls(String path) {
        synchronized (store) {
            return store.calls.getOrDefault(path, 0);
        }
    }

    /** The room ids of the data file, in its order. */
    public List<String> roomIds() {
        synchronized (store) {
            List<String> ids = new ArrayList<>();
            for (Store.Room room : store.data.rooms) {
                ids.add(room.roomId);
            }
            return ids;
        }
    }

    /** The room's prize spot {x, y}; the claw starts each game at {0, 0}. */
    public int[] prizeSpot(String roomId) {
        synchronized (store) {
            Store.Room room = store.room(roomId);
            return new int[]{room.prize.x, room.prize.y};
        }
    }

    /** Sets the coin balance of the user with this uid. */
    public void setCoins(String uid, int coins) {
        synchronized (store) {
            store.usersByUid.get(uid).coins = coins;
        }
    }

    /** Sets the latest version offered by config (offered when newer than the app's appVersion, 121). */
    public void setVersion(int versionCode, boolean forceUpdate) {
        synchronized (store) {
            store.data.version.versionCode = versionCode;
            store.data.version.forceUpdate = forceUpdate ? "1" : "0";
        }
    }

    /** The contents of the appeals made for the game, oldest first. */
    public List<String> appeals(String gameId) {
        synchronized (store) {
            Store.Game game = store.games.get(gameId);
            return game == null ? new ArrayList<String>() : new ArrayList<>(game.appeals);
        }
    }

    /** Whether a game runs in the room: started and not yet caught, finished (finishGame) or dropped with its socket. */
    public boolean playing(String roomId) {
        synchronized (store) {
            return store.running.containsKey(roomId);
        }
    }

    /** The push aliases the user with this uid (or, bound before login, the device with this imei) has bound and not unbound, as "type:alias". */
    public List<String> pushAliases(String uidOrImei) {
        synchronized (store) {
            Store.User user = store.usersByUid.containsKey(uidOrImei) ? store.usersByUid.get(uidOrImei) : store.devices.get(uidOrImei);
            return new ArrayList<>(user.aliases);
        }
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }
}
