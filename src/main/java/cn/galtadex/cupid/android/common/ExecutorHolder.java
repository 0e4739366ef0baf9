/*
 * Lazily creates, under the class lock, a single cached pool. It adds a thread for each task that
 * finds no idle thread, and reuses idle threads until they time out.
 */
package cn.galtadex.cupid.android.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One thread pool for the app's background work (blocking SDK calls, file sizes).
 */
public class ExecutorHolder {

    private static ExecutorService executor;

    public static synchronized ExecutorService getInstance() {
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        return executor;
    }
}
