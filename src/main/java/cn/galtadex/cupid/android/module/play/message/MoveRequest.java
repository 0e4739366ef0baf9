/*
 * Outgoing move command. The caller fills a MoveBody with room, game and direction values and
 * wraps it here, and the header is always built with code 6. getBody and getMoveBody return the
 * caller's own body object, so changes made to it after construction show through the getters.
 */
package cn.galtadex.cupid.android.module.play.message;

import cn.galtadex.cupid.android.common.game.protocol.PacketMessage;
import cn.galtadex.cupid.android.common.game.protocol.MessageHeader;

import com.google.gson.annotations.SerializedName;

public class MoveRequest extends PacketMessage {

    private MessageHeader header = new MessageHeader(6);
    private MoveBody body;

    public MoveRequest(MoveBody body) {
        this.body = body;
    }

    @Override
    public MessageHeader getHeader() {
        return header;
    }

    @Override
    public Object getBody() {
        return getMoveBody();
    }

    public MoveBody getMoveBody() {
        return body;
    }

    public static class MoveBody {
        @SerializedName("roomId")
        public String roomId;

        @SerializedName("gameId")

        public String gameId;


        /**
         * Directions are boxed Byte so each can be null, and Gson skips null fields by default;
         * that is how a direction is dropped from the JSON.
         */
        @SerializedName("left")
        public Byte left;

        @SerializedName("forward")
        public Byte forward;

        @SerializedName("right")
        public Byte right;

        @SerializedName("backward")
        public Byte backward;

        @SerializedName("down")
        public Byte down;

        public MoveBody() {

        }

        public MoveBody(String roomId, String gameId) {
            this.roomId = roomId;
            this.gameId = gameId;
        }

        // -1 leaves a direction out of the message
        public void setDirections(byte l, byte f, byte r, byte b) {
            // Example: setDirections(1, -1, 0, -1) gives left 1, forward null, right 0 and
            // backward null. down is not touched here and keeps whatever it held.
            left = l == -1 ? null : l;
            forward = f == -1 ? null : f;
            right = r == -1 ? null : r;
            backward = b == -1 ? null : b;
        }
    }
}
