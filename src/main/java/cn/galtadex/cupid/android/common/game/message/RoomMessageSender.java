/*
 * Sends one room message as a command 8 request and reports to the optional callback whether a
 * successful reply arrived.
 */
package cn.galtadex.cupid.android.common.game.message;

import cn.galtadex.cupid.android.common.socket.MessageRequest;
import cn.galtadex.cupid.android.utils.callback.ValueCallback;

public class RoomMessageSender {

    public static boolean sendRoomMessage(final String roomId, String content, final ValueCallback<Boolean> callback) {

        RoomMessageRequest.RoomMessageBody roomMessageBody = new RoomMessageRequest.RoomMessageBody(roomId, content);
        RoomMessageRequest roomMessageRequest = new RoomMessageRequest(roomMessageBody);
        // Returns whatever send() returns; the outcome of the reply is reported later through the
        // callback.
        return new MessageRequest<RoomMessageAck>(roomMessageRequest) {

            @Override
            protected void onResponse(RoomMessageAck message) {
                if (callback != null) {
                    // True only when a reply arrives and its payload's isSuccess() holds. A null
                    // message or a null payload gives false, and so does a timeout.
                    callback.onResult(
                            message != null
                                    && message.getPayload() != null
                                    && message.getPayload().isSuccess());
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
