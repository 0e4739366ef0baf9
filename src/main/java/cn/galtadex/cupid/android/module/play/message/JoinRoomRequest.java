/*
 * Outgoing request to join a room. The constructor puts the room id into the body, and the header
 * is built with the fixed code 5 for every instance; senders read both through the PacketMessage
 * getters.
 */
package cn.galtadex.cupid.android.module.play.message;

import cn.galtadex.cupid.android.common.game.protocol.PacketMessage;
import cn.galtadex.cupid.android.common.game.protocol.MessageHeader;

import com.google.gson.annotations.SerializedName;

public class JoinRoomRequest extends PacketMessage {
    private MessageHeader header = new MessageHeader(5);
    private RoomIdBody body = new RoomIdBody();

    public JoinRoomRequest(String roomId) {
        body.roomId = roomId;
    }

    @Override
    public MessageHeader getHeader() {
        return header;
    }

    @Override
    public Object getBody() {
        return getRoomIdBody();
    }

    public RoomIdBody getRoomIdBody() {
        return body;
    }

    static class RoomIdBody {
        @SerializedName("roomId")
        public String roomId;
    }
}
