package cn.galtadex.cupid.android.common.game.message;

import cn.galtadex.cupid.android.common.game.protocol.PacketMessage;
import cn.galtadex.cupid.android.common.game.protocol.MessageHeader;

import com.google.gson.annotations.SerializedName;

/**
 * Reply for command 9, mapped by RoomMessageParser. Neither field has an initializer, so each
 * stays null unless parsing fills it.
 */
public class RoomMessageResponse extends PacketMessage {

    @SerializedName("header")
    public MessageHeader header;

    @SerializedName("body")
    public RoomMessageResponseBody body;

    @Override
    public Object getBody() {
        return getPayload();
    }

    @Override
    public MessageHeader getHeader() {
        return header;
    }

    public RoomMessageResponseBody getPayload() {
        return body;
    }

    public static class RoomMessageResponseBody {
        @SerializedName("roomId")
        public String roomId;
        @SerializedName("content")
        public String content;
    }
}
