/*
 * Turns a JSON object into a Message, or returns null so the next parser can try.
 */
package cn.galtadex.cupid.android.common.socket;

import cn.galtadex.cupid.android.common.socket.message.Message;

import com.google.gson.JsonElement;

public abstract class MessageParser {
    public abstract Message parse(JsonElement root);
}
