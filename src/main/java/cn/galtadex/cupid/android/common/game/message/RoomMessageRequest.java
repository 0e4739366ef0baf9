/*
 * Command 8 packet that sends text to a room. The caller builds the body and passes it in.
 */
package cn.galtadex.cupid.android.common.game.message;

import cn.galtadex.cupid.android.common.game.protocol.PacketMessage;
import cn.galtadex.cupid.android.common.game.protocol.MessageHeader;

import com.google.gson.annotations.SerializedName;

public class RoomMessageRequest extends PacketMessage {
    private MessageHeader header = new MessageHeader(8);
    /**
     * Whatever the constructor received, including null; getBody returns it unchanged.
     */
    private RoomMessageBody body;

    @Override
    public Object getBody() {
        return getRequestBody();
    }

    public RoomMessageRequest(RoomMessageBody body) {
        this.body = body;
    }

    @Override
    public MessageHeader getHeader() {
        return header;
    }

    public RoomMessageBody getRequestBody() {
        return body;
    }

    public static class RoomMessageBody {
        /**
         * Leaves roomId and content null, so the fields can be filled one by one.
         */
        public RoomMessageBody() {

        }

        public RoomMessageBody(String roomId, String content) {
            this.roomId = roomId;
            this.content = content;
        }

        @SerializedName("roomId")
        public String roomId;
        @SerializedName("content")
        public String content;
    }
}
