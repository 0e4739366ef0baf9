/*
 * Reply for command 4, filled by Gson through GameMessageParser. Its fields stay null unless the
 * packet has them. sendHeartbeat runs its runnable on any such reply without checking body.code.
 */
package cn.galtadex.cupid.android.common.game.message;

import cn.galtadex.cupid.android.common.game.protocol.PacketMessage;
import cn.galtadex.cupid.android.common.game.protocol.MessageHeader;
import cn.galtadex.cupid.android.common.game.protocol.Response;

import com.google.gson.annotations.SerializedName;

public class HeartbeatResponse extends PacketMessage {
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
