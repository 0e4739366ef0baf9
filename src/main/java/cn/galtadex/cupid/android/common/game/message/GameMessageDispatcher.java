package cn.galtadex.cupid.android.common.game.message;

import cn.galtadex.cupid.android.common.GsonHolder;
import cn.galtadex.cupid.android.common.socket.MessageParser;
import cn.galtadex.cupid.android.common.game.protocol.Message2;

import com.b.b.l;

public class GameMessageDispatcher extends MessageParser {

    @Override
    public Message2 parse(l data) {
        // Any exception while reading cmd or mapping the data is printed and returns null.
        try {
            int cmd = data.k().c("header").a("cmd").e();
            // Only commands 8, 9 and 10 are mapped here, and anything else yields null. Commands 1
            // and 4 go through GameMessageParser.
            switch (cmd) {
                case 8:
                    return GsonHolder.gson.a(data, RoomJoinResponse.class);
                case 9:
                    return GsonHolder.gson.a(data, RoomMessageResponse.class);
                case 10:
                    return GsonHolder.gson.a(data, GameResultResponse.class);
                default:
                    return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
