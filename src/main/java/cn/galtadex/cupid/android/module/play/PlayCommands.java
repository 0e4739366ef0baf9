/*
 * Sends game commands over the socket layer as MessageRequest subclasses and turns each reply or
 * timeout into a single callback call. Both methods return whatever send reports. Both accept a
 * null callback, in which case the reply is dropped.
 */
package cn.galtadex.cupid.android.module.play;

import cn.galtadex.cupid.android.common.socket.MessageRequest;
import cn.galtadex.cupid.android.module.play.message.AckResponse;
import cn.galtadex.cupid.android.module.play.message.GameIdResponse;
import cn.galtadex.cupid.android.module.play.message.JoinRoomRequest;
import cn.galtadex.cupid.android.module.play.message.MoveRequest;
import cn.galtadex.cupid.android.utils.callback.ResultCallback;
import cn.galtadex.cupid.android.utils.callback.ValueCallback;

public class PlayCommands {

  /**
   * 获取游戏id
   */
  public static boolean requestGameId(String roomId, final ResultCallback<Integer, String> callback) {
    JoinRoomRequest request = new JoinRoomRequest(roomId);

    return new MessageRequest<GameIdResponse>(request) {
      @Override
      protected void onResponse(GameIdResponse data) {
        if (callback != null) {
          // Success passes the response code together with the game id from the response data.
          if (data != null && data.getResponse() != null && data.getResponse().isSuccess()) {
            callback.onResult(data.getResponse().code, data.getResponse().data.gameId);
          } else {
            // When no response body arrived, -10000 is reported, the same code as on timeout; a
            // failed response passes its own code with a null game id.
            callback.onResult(data != null && data.getResponse() != null ? data.getResponse().code : -10000, null);
          }
        }
      }

      @Override
      protected void onTimeout() {
        if (callback != null) {
          callback.onResult(-10000, null);
        }
      }
    }.send();
  }

  /**
   * 发送操作请求，回调是否成功
   */
  public static boolean sendMove(MoveRequest.MoveBody body, final ValueCallback<Boolean> callback) {
    MoveRequest request = new MoveRequest(body);
    return new MessageRequest<AckResponse>(request) {
      @Override
      protected void onResponse(AckResponse data) {
        if (callback != null) {
          // Anything short of a present and successful response counts as failure, the same as a
          // timeout.
          callback.onResult(data != null && data.getResponse() != null && data.getResponse().isSuccess());
        }
      }

      @Override
      protected void onTimeout() {
        if (callback != null) {
          callback.onResult(false);
        }
      }
    }.send();
  }
}
