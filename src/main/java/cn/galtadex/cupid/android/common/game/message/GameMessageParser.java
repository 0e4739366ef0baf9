/*
 * Picks the reply class for an incoming JSON packet by reading header.cmd, and returns null for
 * any other command.
 */
package cn.galtadex.cupid.android.common.game.message;

import cn.galtadex.cupid.android.common.GsonHolder;
import cn.galtadex.cupid.android.common.socket.MessageParser;
import cn.galtadex.cupid.android.common.game.protocol.PacketMessage;

import com.google.gson.JsonElement;

public class GameMessageParser extends MessageParser {

    @Override
    public PacketMessage parse(JsonElement data) {
        try {
            // A missing header or cmd, or a value that is not an integer, throws and is caught
            // below, so a malformed packet returns null just like an unknown command.
            int cmd = data.getAsJsonObject().getAsJsonObject("header").get("cmd").getAsInt();
            // Only commands 4 and 1 are mapped here. Commands 8, 9 and 10 go through
            // RoomMessageParser.
            switch (cmd) {
                case 4:
                    return GsonHolder.gson.fromJson(data, HeartbeatResponse.class);

                case 1:
                    return GsonHolder.gson.fromJson(data, AuthResponse.class);
                default:
                    return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
