/*
 * Hands out increasing longs, starting at the class-load time in milliseconds: T, T+1, T+2.
 */
package cn.galtadex.cupid.android.common.socket;

import java.util.concurrent.atomic.AtomicLong;

public class IdGenerator {
    private static final AtomicLong sequence = new AtomicLong(System.currentTimeMillis());

    public static long next() {
        return sequence.getAndAdd(1);
    }
}
