/*
 * Heartbeat packet for command 4. Like AuthRequest it sends an AuthToken body, so each heartbeat
 * carries the account token that is current when it is built.
 */
package cn.galtadex.cupid.android.common.game.message;

import cn.galtadex.cupid.android.common.game.protocol.PacketMessage;
import cn.galtadex.cupid.android.common.game.protocol.MessageHeader;

public class HeartbeatRequest extends PacketMessage {

    private MessageHeader header = new MessageHeader(4);
    private AuthToken body = new AuthToken();

    @Override
    public Object getBody() {
        return getPayload();
    }

    public AuthToken getPayload() {
        return body;
    }

    @Override
    public MessageHeader getHeader() {
        return header;
    }

}
