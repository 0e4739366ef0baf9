/*
 * Wraps the live-room HTTP endpoints as static helpers, one per call. Each helper builds a string
 * parameter map with MapBuilder's alternating key/value buildMap. It then creates an HttpClient
 * for a path relative to the server, starts it with get or post plus the type to parse into, and
 * returns the client at once. Results arrive later through the given ResponseCallback. Keeping the
 * returned client lets a caller cancel the request, as the room list adapter does.
 */
package cn.galtadex.cupid.android.module.live;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import cn.galtadex.cupid.android.common.MapBuilder;
import cn.galtadex.cupid.android.common.net.HttpClient;
import cn.galtadex.cupid.android.common.net.ResponseCallback;
import cn.galtadex.cupid.android.module.live.data.LiveHomeData;
import cn.galtadex.cupid.android.module.live.data.PagedPlayerList;
import cn.galtadex.cupid.android.module.live.data.PayOrder;
import cn.galtadex.cupid.android.module.live.data.PicUrlList;
import cn.galtadex.cupid.android.module.live.data.PrepayParams;
import cn.galtadex.cupid.android.module.live.data.RoomDynamicInfo;
import cn.galtadex.cupid.android.module.live.data.RoomInfo;
import cn.galtadex.cupid.android.module.live.data.RoomSummary;
import cn.galtadex.cupid.android.module.live.data.StatusInfo;
import cn.galtadex.cupid.android.module.live.data.UserKey;
import cn.galtadex.cupid.android.module.live.data.WinRecord;

import java.util.HashMap;
import java.util.List;

public class LiveApi extends MapBuilder {

    public static HttpClient<LiveHomeData> fetchRoomList(int page, int size, String stageId, ResponseCallback<LiveHomeData> callback) {
        // Pages are requested by pageNum and pageSize; stageId is sent only when non-empty, so
        // null or an empty string omits that filter.
        HashMap<String, String> params = buildMap("pageNum", page, "pageSize", size);
        if (!TextUtils.isEmpty(stageId)) {
            params.put("stageId", stageId);
        }
        HttpClient<LiveHomeData> request = new HttpClient<>("cupid/room/list", params);
        request.get(LiveHomeData.class, callback);
        return request;
    }

    public static HttpClient<Integer> checkRoomStatus(String roomId, ResponseCallback<Integer> callback) {
        HttpClient<Integer> request = new HttpClient<>("cupid/room/check", MapBuilder.buildMap("roomId", roomId));
        // Parses only the value at the data.status path as an Integer, not a whole response
        // object.
        request.get("data.status", Integer.class, callback);
        return request;
    }

    public static HttpClient<List<WinRecord>> fetchLastWinRecord(ResponseCallback<List<WinRecord>> callback) {
        HttpClient<List<WinRecord>> request = new HttpClient<>("cupid/room/lastWinRecord", MapBuilder.buildMap());
        // An anonymous TypeToken subclass keeps the List<WinRecord> element type, which a plain
        // class literal would lose to erasure.
        request.get(new TypeToken<List<WinRecord>>() {
        }.getType(), callback);
        return request;
    }

    public static HttpClient<UserKey> fetchDynamicKey(String roomId, ResponseCallback<UserKey> callback) {
        HttpClient<UserKey> request = new HttpClient<>("cupid/agora/getDynamicKey", MapBuilder.buildMap("roomId", roomId));
        request.get(UserKey.class, callback);
        return request;
    }

    public static HttpClient<RoomInfo> joinRoom(String roomId, ResponseCallback<RoomInfo> callback) {
        HttpClient<RoomInfo> request = new HttpClient<>("cupid/room/joinRoom", MapBuilder.buildMap("roomId", roomId));
        // Joining and leaving a room are POSTs; exitRoom expects no body and parses to Void.
        request.post(RoomInfo.class, callback);
        return request;
    }

    public static HttpClient<Void> exitRoom(String roomId, ResponseCallback<Void> callback) {
        HttpClient<Void> request = new HttpClient<>("cupid/room/exitRoom", MapBuilder.buildMap("roomId", roomId));
        request.post(Void.class, callback);
        return request;
    }

    public static HttpClient<PicUrlList> fetchProduct(String roomId, ResponseCallback<PicUrlList> callback) {
        HttpClient<PicUrlList> request = new HttpClient<>("cupid/product/getProduct", MapBuilder.buildMap("roomId", roomId));
        request.get(PicUrlList.class, callback);
        return request;
    }

    public static HttpClient<RoomDynamicInfo> fetchDynamicData(String roomId, String signKey, ResponseCallback<RoomDynamicInfo> callback) {
        HttpClient<RoomDynamicInfo> request = new HttpClient<>("cupid/room/dynamicData", MapBuilder.buildMap("roomId", roomId, "signKey", signKey));
        request.get(RoomDynamicInfo.class, callback);
        return request;
    }

    public static HttpClient<PagedPlayerList> fetchWinHistory(String roomId, int page, int size, ResponseCallback<PagedPlayerList> callback) {
        HttpClient<PagedPlayerList> request = new HttpClient<>("cupid/room/winHistory", MapBuilder.buildMap("roomId", roomId, "pageNum", page, "pageSize", size));
        request.get(PagedPlayerList.class, callback);
        return request;
    }

    public static HttpClient<PayOrder> prepay(PrepayParams params, ResponseCallback<PayOrder> callback) {
        // Every prepay field is always sent; orderType must be non-null because equals is called
        // on it below.
        HashMap<String, String> map = MapBuilder.buildMap(
                "coinCount", params.coinCount,
                "giftCoinCount", params.giftCoinCount,
                "price", params.price, "shopId", params.shopId,
                "roomId", params.roomId, "orderType", params.orderType,
                "payType", params.payType);
        // productId is added only for order type "4"; any other type leaves it out of the request.
        if (params.orderType.equals("4")) {
            map.put("productId", params.productId);
        }
        HttpClient<PayOrder> request = new HttpClient<>("cupid/pay/prepay", map);
        request.post(PayOrder.class, callback);
        return request;
    }

    public static HttpClient<StatusInfo> fetchPayStatus(String orderId, ResponseCallback<StatusInfo> callback) {
        // One status request per call; any repeated checking has to be scheduled by the caller.
        HttpClient<StatusInfo> request = new HttpClient<>("cupid/pay/status", MapBuilder.buildMap("orderId", orderId));
        request.get(StatusInfo.class, callback);
        return request;
    }

    public static HttpClient<RoomSummary> fetchRoomDetail(String roomId, ResponseCallback<RoomSummary> callback) {
        HttpClient<RoomSummary> request = new HttpClient<>("cupid/room/detail", MapBuilder.buildMap("roomId", roomId));
        request.get(RoomSummary.class, callback);
        return request;
    }
}
