/*
 * A shared mutable record, written by ChannelController, of the joined channel's name.
 */
package cn.galtadex.cupid.android.agora.openlive.engine;

/**
 * The channel the engine has joined. channelName is null while in no channel.
 */
public class ChannelState {
    public String channelName;
}
