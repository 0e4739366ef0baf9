package cn.galtadex.cupid.android.common.game.message;

import cn.galtadex.cupid.android.common.game.protocol.PacketMessage;
import cn.galtadex.cupid.android.common.game.protocol.MessageHeader;
import cn.galtadex.cupid.android.common.game.protocol.Response;

import com.google.gson.annotations.SerializedName;

/**
 * Reply for command 1, mapped by GameMessageParser. sendAuth treats a null body as failure
 * and code 0 as success.
 */
public class AuthResponse extends PacketMessage {

    @SerializedName("header")
    public MessageHeader header;

    @SerializedName("body")
    public Response<Void> body;

    @Override
    public Object getBody() {
        return getPayload();
    }

    @Override
    public MessageHeader getHeader() {
        return header;
    }


    public Response<Void> getPayload() {
        return body;
    }
}
