/*
 * Gson-mapped end-of-game message. Unlike the Response-wrapped replies, its "body" maps straight
 * to GameResult, and getBody and getResult return that same object.
 */
package cn.galtadex.cupid.android.module.play.message;

import cn.galtadex.cupid.android.common.game.protocol.PacketMessage;
import cn.galtadex.cupid.android.common.game.protocol.MessageHeader;

import com.google.gson.annotations.SerializedName;

public class GameOverResponse extends PacketMessage {
    @SerializedName("header")
    public MessageHeader header;

    @SerializedName("body")
    public GameResult body;

    @Override
    public MessageHeader getHeader() {
        return header;
    }

    @Override
    public Object getBody() {
        return getResult();
    }

    public GameResult getResult() {
        return body;
    }

    public static class  GameResult {
        @SerializedName("gameId")
        public String gameId;

        /**
         * start, over and win are single-byte fields read from JSON numbers; a missing key leaves
         * the field at 0.
         */
        @SerializedName("start")
        public byte start;

        @SerializedName("over")

        public byte over;



        @SerializedName("win")
        public byte win;
    }
}
