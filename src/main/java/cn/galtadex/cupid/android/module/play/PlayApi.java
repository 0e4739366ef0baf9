/*
 * Static helpers for three HTTP calls of the game module: filing an appeal on a game, finishing a
 * game in a room, and fetching share info. Each one builds an HttpClient for a path with
 * parameters from buildMap, starts the request with the given callback, and returns the client to
 * the caller.
 */
package cn.galtadex.cupid.android.module.play;

import cn.galtadex.cupid.android.common.MapBuilder;
import cn.galtadex.cupid.android.common.net.HttpClient;
import cn.galtadex.cupid.android.common.net.ResponseCallback;
import cn.galtadex.cupid.android.module.play.message.ShareInfo;

public class PlayApi extends MapBuilder {

    public static HttpClient<Void> createAppeal(String gameId, String content,
                                                ResponseCallback<Void> callback) {
        final HttpClient<Void> client = new HttpClient<>("cupid/appeal/create",
                buildMap("gameId", gameId, "content", content));
        // Only the appeal is sent as POST; the other two calls use GET.
        client.post(Void.class, callback);
        return client;
    }

    public static HttpClient<Void> finishGame(String roomId, String gameId,
                                              ResponseCallback<Void> callback) {
        final HttpClient<Void> client = new HttpClient<>("cupid/room/finishGame",
                buildMap("gameId", gameId, "roomId", roomId));
        client.get(Void.class, callback);
        return client;
    }

    public static HttpClient<ShareInfo> getShareInfo(String tmpId, String ext,
                                                     ResponseCallback<ShareInfo> callback) {
        final HttpClient<ShareInfo> client = new HttpClient<>("share/info",
                buildMap("ext", ext, "tmpId", tmpId));
        client.get(ShareInfo.class, callback);
        return client;
    }
}
