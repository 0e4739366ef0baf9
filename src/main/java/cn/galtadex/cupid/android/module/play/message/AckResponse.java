/*
 * Gson-mapped reply whose header and body come from the JSON keys "header" and "body". The body is
 * a Response with no payload type, and getBody hands back that same object so generic
 * PacketMessage code can read it untyped.
 */
package cn.galtadex.cupid.android.module.play.message;

import cn.galtadex.cupid.android.common.game.protocol.PacketMessage;
import cn.galtadex.cupid.android.common.game.protocol.MessageHeader;
import cn.galtadex.cupid.android.common.game.protocol.Response;

import com.google.gson.annotations.SerializedName;

public class AckResponse extends PacketMessage {
    @SerializedName("header")
    public MessageHeader header;

    @SerializedName("body")
    public Response<Void> body;

    @Override
    public MessageHeader getHeader() {
        return header;
    }

    @Override
    public Object getBody() {
        return getResponse();
    }

    public Response<Void> getResponse() {
        return body;
    }
}
