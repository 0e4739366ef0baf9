package cn.galtadex.cupid.android.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The queue only ever holds TaskRunnable wrappers, which keep weak references. The strong
 * reference to each runnable lives in a node linked from head, so a runnable stays reachable only
 * while its node is linked to this handler.
 */
public class LeakFreeHandler {

    private final CallbackHandler handler;

    private final Handler.Callback callback = null;

    private Lock lock = new ReentrantLock();

    /**
     * 头结点
     */
    final TaskNode head = new TaskNode(lock, null);

    /**
     * This is a doubly linked list sharing the handler's single lock. head carries a null runnable
     * and is never posted.
     */
    static class TaskNode {

        final Runnable runnable;
        final TaskRunnable wrapper;
        TaskNode prev;
        TaskNode next;
        Lock lock;

        public TaskNode(Lock lock, Runnable runnable) {
            this.runnable = runnable;
            this.lock = lock;
            // The wrapper points back to its node only weakly, so a queued message does not keep
            // the node alive.
            wrapper = new TaskRunnable(new WeakReference<>(runnable), new WeakReference<>(this));
        }

        /**
         * Unlinks this node and clears its own links, so calling it again leaves the list
         * unchanged.
         */
        public TaskRunnable remove() {
            lock.lock();
            try {
                if (next != null) {
                    next.prev = prev;
                }

                if (prev != null) {
                    prev.next = next;
                }
                next = prev = null;
            } finally {
                lock.unlock();
            }
            return wrapper;
        }

        /**
         * Links node just before this node. Because wrap always calls it on head, head.prev is the
         * most recently posted node.
         */
        public void insert(TaskNode node) {
            lock.lock();
            try {
                if (prev != null) {
                    prev.next = node;
                }

                node.prev = prev;
                prev = node;
                node.next = this;
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * This constructor binds to the current thread's Looper, which must exist.
     */
    public LeakFreeHandler() {
        handler = new CallbackHandler();
    }

    public LeakFreeHandler(Looper looper) {
        handler = new CallbackHandler(looper);
    }


    /**
     * Causes the Runnable r to be added to the message queue.
     * The runnable will be run on the thread to which this handler is
     * attached.
     *
     * @param r The Runnable that will be executed.
     * @return Returns true if the Runnable was successfully placed in to the
     * message queue.  Returns false on failure, usually because the
     * looper processing the message queue is exiting.
     */
    public final boolean post(Runnable r) {
        return handler.post(wrap(r));
    }

    /**
     * Causes the Runnable r to be added to the message queue, to be run
     * after the specified amount of time elapses.
     * The runnable will be run on the thread to which this handler is attached.
     *
     * @param r           The Runnable that will be executed.
     * @param delayMillis The delay (in milliseconds) until the Runnable
     *                    will be executed.
     * @return Returns true if the Runnable was successfully placed in to the
     * message queue.  Returns false on failure, usually because the
     * looper processing the message queue is exiting.  Note that a
     * result of true does not mean the Runnable will be processed -- if
     * the looper is quit before the delivery time of the message
     * occurs then the message will be dropped.
     */
    public final boolean postDelayed(Runnable r, long delayMillis) {
        return handler.postDelayed(wrap(r), delayMillis);
    }

    /**
     * Remove any pending posts of callbacks and sent messages whose
     * <var>obj</var> is <var>token</var>, and the pending posts of the runnable
     * <var>token</var>.  If <var>token</var> is null, all callbacks and messages
     * will be removed. The removed runnables' nodes are unlinked.
     *
     * @param token The token name of callbacks that should be removed.
     */
    public final void removeCallbacks(Object token) {
        handler.removeCallbacksAndMessages(token);
        // The queue holds each runnable's wrapper, so runnables are found through their nodes.
        lock.lock();
        try {
            for (TaskNode node = head.prev, prev; node != null; node = prev) {
                prev = node.prev;
                if (token == null || node.runnable == token) {
                    handler.removeCallbacks(node.remove());
                }
            }
        } finally {
            lock.unlock();
        }
    }

    private TaskRunnable wrap(Runnable runnable) {
        if (runnable == null) {
            // A null runnable is rejected before any node is linked.
            throw new NullPointerException("Runnable can't be null");
        }

        TaskNode node = new TaskNode(lock, runnable);
        head.insert(node);
        return node.wrapper;
    }

    private static class CallbackHandler extends Handler {

        private final WeakReference<Callback> callbackRef = null;

        /**
         * Default constructor associates this handler with the {@link Looper} for the
         * current thread.
         * <p/>
         * If this thread does not have a looper, this handler won't be able to receive messages
         * so an exception is thrown.
         */
        CallbackHandler() {
        }

        /**
         * Constructor associates this handler with the given {@link Looper}.
         */
        CallbackHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (callbackRef != null) {
                Callback callback = callbackRef.get();
                if (callback != null) {
                    callback.handleMessage(msg);
                }
            }
        }
    }

    static class TaskRunnable implements Runnable {

        private final WeakReference<Runnable> runnableRef;
        private final WeakReference<TaskNode> nodeRef;

        TaskRunnable(WeakReference<Runnable> runnable, WeakReference<TaskNode> reference) {
            runnableRef = runnable;
            nodeRef = reference;
        }

        @Override
        public void run() {
            Runnable runnable = runnableRef.get();
            TaskNode node = nodeRef.get();

            // The node is unlinked before running, so the list stays consistent even if the
            // runnable throws. If the runnable was already collected, nothing runs.
            if (node != null) {
                node.remove();
            }

            if (runnable != null) {
                runnable.run();
            }
        }
    }
}
