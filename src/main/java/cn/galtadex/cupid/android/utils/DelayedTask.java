package cn.galtadex.cupid.android.utils;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @description：定时器
 * <p/>
 * 能够根据设定时间开启定时器，并在时间到时回调事件接口
 * <p/>
 * 注意，如需快速响应，则直接用线程睡眠时间也可以
 */
public class DelayedTask {

    private boolean isRunning = false;

    private TimeoutCallback callback;

    /**
     * 延迟响应
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The timer thread only posts message 0, so the callback always runs on the main
            // looper. isRunning is cleared only while pendingCount is 0, and start resets
            // pendingCount to 0.
            if (msg.what == 0) {
                if(callback != null){
                    callback.onTimeout();
                    if(pendingCount == 0){
                        isRunning = false;
                    }
                }
            }
        }
    };

    /**
     * 待处理数量
     */
    private int pendingCount = 0;

    /**
     * 定时器
     * <p/>
     * Made by start(); its thread ends once the task has fired.
     */
    private Timer timer;

    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            handler.sendEmptyMessage(0);
            timer.cancel();
        }
    };

    @SuppressLint("HandlerLeak")
    public DelayedTask() {
    }

    /**
     * 开始定时
     */
    public void start(TimeoutCallback callback, long durationInMillis){
        this.callback = callback;
        isRunning = true;
        pendingCount = 0;
        // timerTask is a single per-instance object. java.util.Timer rejects a TimerTask that was
        // already scheduled, so each instance can be started only once.
        timer = new Timer();
        timer.schedule(timerTask, durationInMillis);
    }

    public interface TimeoutCallback{
        public void onTimeout();
    }
}
