package cn.galtadex.cupid.android.utils;

import java.util.concurrent.atomic.AtomicInteger;

import cn.galtadex.cupid.android.utils.callback.ValueCallback;

/**
 * Reports true when the count rises from 0 and false when it falls back to 0.
 */
public class BusyCounter {

    private AtomicInteger count = new AtomicInteger(0);
    private ValueCallback<Boolean> callback;

    public BusyCounter(ValueCallback<Boolean> callback) {
        this.callback = callback;
    }

    public void increment() {
        add(1);
    }

    public void add(int delta) {
        // Fires only on the step up from zero; adding while already busy stays silent. The count
        // before is taken from the same atomic add, so two threads cannot both see zero.
        int newValue = count.addAndGet(delta);
        int oldValue = newValue - delta;
        if (newValue > 0 && oldValue == 0) {
            callback.onResult(true);
        }
    }

    public void decrement() {
        int newValue = count.decrementAndGet();
        if (newValue == 0) {
            callback.onResult(false);
        } else if (newValue < 0) {
            // Extra decrements are clamped back to 0 without a callback.
            count.set(0);
        }
    }
}
