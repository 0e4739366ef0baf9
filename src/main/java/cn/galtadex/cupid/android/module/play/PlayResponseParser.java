/*
 * Picks the message class for a socket reply from the integer header.cmd: 5 becomes
 * GameIdResponse, 6 AckResponse and 7 GameOverResponse.
 */
package cn.galtadex.cupid.android.module.play;

import cn.galtadex.cupid.android.common.JsonHelper;
import cn.galtadex.cupid.android.common.socket.MessageParser;
import cn.galtadex.cupid.android.common.game.protocol.GameMessage;
import cn.galtadex.cupid.android.module.play.message.AckResponse;
import cn.galtadex.cupid.android.module.play.message.GameIdResponse;
import cn.galtadex.cupid.android.module.play.message.GameOverResponse;

import com.google.gson.JsonElement;

public class PlayResponseParser extends MessageParser {

  @Override
  public GameMessage parse(JsonElement data) {
    // Any other command, a missing header or cmd, or a parse error yields null after the stack
    // trace is printed.
    try {
      JsonElement cmd = data.getAsJsonObject().getAsJsonObject("header").get("cmd");

      switch (cmd.getAsInt()) {

        case 5:
          return JsonHelper.parser.parse(data, GameIdResponse.class);

        case 6:
          return JsonHelper.parser.parse(data, AckResponse.class);

        case 7:
          return JsonHelper.parser.parse(data, GameOverResponse.class);

        default:
          break;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }
}
