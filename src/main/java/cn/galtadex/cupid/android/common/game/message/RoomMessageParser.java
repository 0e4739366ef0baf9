/*
 * Turns one JSON packet from the room socket into a typed message. It reads header.cmd, lets Gson
 * map the whole packet onto the class chosen for that command, and returns null for anything it
 * cannot map.
 */
package cn.galtadex.cupid.android.common.game.message;

import cn.galtadex.cupid.android.common.GsonHolder;
import cn.galtadex.cupid.android.common.socket.MessageParser;
import cn.galtadex.cupid.android.common.game.protocol.PacketMessage;

import com.google.gson.JsonElement;

public class RoomMessageParser extends MessageParser {

    @Override
    public PacketMessage parse(JsonElement data) {
        // Any exception while reading cmd or mapping the data is printed and returns null.
        try {
            // Falls into the catch when data is not an object or lacks the header object or cmd.
            // Gson's getAsInt also parses a text primitive, so a cmd of "9" maps the same as 9.
            int cmd = data.getAsJsonObject().getAsJsonObject("header").get("cmd").getAsInt();
            // Only commands 8, 9 and 10 are mapped here, and anything else yields null. Commands 1
            // and 4 go through GameMessageParser.
            switch (cmd) {
                case 8:
                    return GsonHolder.gson.fromJson(data, RoomMessageAck.class);
                case 9:
                    return GsonHolder.gson.fromJson(data, RoomMessageResponse.class);
                case 10:
                    return GsonHolder.gson.fromJson(data, GameResultResponse.class);
                default:
                    return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
