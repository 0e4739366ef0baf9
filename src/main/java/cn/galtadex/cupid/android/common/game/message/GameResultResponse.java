package cn.galtadex.cupid.android.common.game.message;

import cn.galtadex.cupid.android.common.game.protocol.Message2;
import cn.galtadex.cupid.android.common.game.protocol.MessageHeader;

import com.b.b.a.c_2;

/**
 * Reply for command 10. win arrives as a string, so read its text rather than expecting a boolean.
 */
public class GameResultResponse extends Message2 {
    @c_2(a = "header")
    public MessageHeader header;
    @c_2(a = "body")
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
        @c_2(a = "userName")
        public String userName;
        @c_2(a = "roomId")
        public String roomId;
        @c_2(a = "productName")
        public String productName;
        @c_2(a = "win")
        public String win;
    }
}
