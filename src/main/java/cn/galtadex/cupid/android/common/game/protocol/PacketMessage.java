/*
 * Gives every game packet one outgoing form. Subclasses supply a header and a typed body through
 * the two abstract getters, and toString wraps them in a private Packet that Gson writes as JSON.
 */
package cn.galtadex.cupid.android.common.game.protocol;

import cn.galtadex.cupid.android.common.GsonHolder;

import com.google.gson.annotations.SerializedName;

public abstract class PacketMessage<T> extends GameMessage {

    @Override
    public String toString() {
        // Builds the outgoing form as a packet with "header" and "body". Both subclass getters are
        // called on every toString.
        return GsonHolder.gson.toJson(
                new Packet(
                        getHeader(),
                        getBody()));
    }

    public abstract MessageHeader getHeader();

    public abstract T getBody();

    /**
     * Only these two fields reach the JSON, so subclass fields that no getter returns never appear
     * in the outgoing text.
     */
    private static class Packet<T1> {
        @SerializedName("header")
        private MessageHeader header;

        @SerializedName("body")
        private T1 body;

        Packet(MessageHeader header, T1 body) {
            this.header = header;
            this.body = body;
        }

    }
}
