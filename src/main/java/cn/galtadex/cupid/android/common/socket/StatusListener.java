package cn.galtadex.cupid.android.common.socket;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Status codes: 0 connecting, 1 connected, 2 login success,
 * 3 login failed, 4 disconnected, 5 logging in.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface StatusListener {

    /**
     * Codes that trigger the annotated method. The method must take a single int.
     */
    int[] statuses();

}
