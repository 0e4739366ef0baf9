/*
 * Login packet for command 1. Its body is an AuthToken that reads the account token from
 * AccountManager when the request is built. getBody and getHeader hand both to the packet layer.
 */
package cn.galtadex.cupid.android.common.game.message;

import cn.galtadex.cupid.android.common.game.protocol.PacketMessage;
import cn.galtadex.cupid.android.common.game.protocol.MessageHeader;

public class AuthRequest extends PacketMessage {

    private MessageHeader header = new MessageHeader(1);
    private AuthToken body = new AuthToken();

    @Override
    public Object getBody() {
        return getPayload();
    }

    public AuthRequest(String loginToken) {
    }

    @Override
    public MessageHeader getHeader() {
        return header;
    }

    public AuthToken getPayload() {
        return body;
    }
}
