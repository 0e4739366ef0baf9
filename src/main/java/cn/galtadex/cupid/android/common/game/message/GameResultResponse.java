/*
 * Gson-mapped reply with a header and a game-result body. The body holds userName, roomId,
 * productName and win, all as strings, and each stays null when the packet lacks it.
 */
package cn.galtadex.cupid.android.common.game.message;

import cn.galtadex.cupid.android.common.game.protocol.PacketMessage;
import cn.galtadex.cupid.android.common.game.protocol.MessageHeader;

import com.google.gson.annotations.SerializedName;

public class GameResultResponse extends PacketMessage {
    @SerializedName("header")
    public MessageHeader header;
    @SerializedName("body")
    public GameResultBody body;

    @Override
    public Object getBody() {
        return getPayload();
    }

    @Override
    public MessageHeader getHeader() {
        return header;
    }

    public GameResultBody getPayload() {
        return body;
    }

    public static class GameResultBody {
        @SerializedName("userName")
        public String userName;
        @SerializedName("roomId")
        public String roomId;
        @SerializedName("productName")
        public String productName;
        /**
         * Kept as the raw string from the packet; nothing here converts it to a boolean.
         */
        @SerializedName("win")
        public String win;
    }
}
