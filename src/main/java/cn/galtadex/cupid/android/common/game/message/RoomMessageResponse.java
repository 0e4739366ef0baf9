package cn.galtadex.cupid.android.common.game.message;

import cn.galtadex.cupid.android.common.game.protocol.Message2;
import cn.galtadex.cupid.android.common.game.protocol.MessageHeader;

import com.b.b.a.c_2;

/**
 * Reply for command 9, mapped by GameMessageDispatcher. Neither field has an initializer, so each
 * stays null unless parsing fills it.
 */
public class RoomMessageResponse extends Message2 {

    @c_2(a = "header")
    public MessageHeader header;

    @c_2(a = "body")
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
        @c_2(a = "roomId")
        public String roomId;
        @c_2(a = "content")
        public String content;
    }
}
