/*
 * Marks a method that SocketManager invokes for dispatched messages of value's type. Runtime
 * retention lets reflection find it.
 */
package cn.galtadex.cupid.android.common.socket;

import cn.galtadex.cupid.android.common.socket.message.Message;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnMessage {
    public Class<? extends Message> value();
}
