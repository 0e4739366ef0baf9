/*
 * Defines the one thing every socket message must expose, its header; subclasses decide how the
 * body is held and written.
 */
package cn.galtadex.cupid.android.common.socket.message;

import cn.galtadex.cupid.android.common.game.protocol.MessageHeader;

/**
 * Root of every message that goes over the game socket. SocketManager sends toString() as the
 * frame text, and MessageRequest pairs a reply with its request by the header's seq.
 */
public abstract class Message {

    public abstract MessageHeader getHeader();
}
