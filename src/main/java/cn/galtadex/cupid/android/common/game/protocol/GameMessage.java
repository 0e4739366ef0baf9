package cn.galtadex.cupid.android.common.game.protocol;

import cn.galtadex.cupid.android.common.socket.message.Message;

/**
 * A socket message of the game protocol. PacketMessage builds on it, and every request and
 * response class of the game extends PacketMessage.
 */
public abstract class GameMessage extends Message {
}
