/*
 * Gson-mapped reply that carries a game id. The JSON "body" becomes a Response wrapping
 * GameIdBody, and getBody and getResponse return that one object, so callers can read it untyped
 * or typed.
 */
package cn.galtadex.cupid.android.module.play.message;

import cn.galtadex.cupid.android.common.game.protocol.PacketMessage;
import cn.galtadex.cupid.android.common.game.protocol.MessageHeader;
import cn.galtadex.cupid.android.common.game.protocol.Response;

import com.google.gson.annotations.SerializedName;

public class GameIdResponse extends PacketMessage {
    @SerializedName("header")
    public MessageHeader header;

    @SerializedName("body")
    public Response<GameIdBody> body;

    @Override
    public MessageHeader getHeader() {
        return header;
    }

    @Override
    public Object getBody() {
        return getResponse();
    }

    public Response<GameIdBody> getResponse() {
        return body;
    }

    /**
     * Payload inside the Response; gameId stays null when the key is absent from the JSON.
     */
    public static class GameIdBody {
        @SerializedName("gameId")
        public String gameId;
    }
}
