/*
 * Countdown view that shows whole seconds left; the injector inflates it from its layout in the
 * constructor. start records a wall-clock start time and posts a tick every second on a Handler.
 * Each tick works out elapsed time from that start instead of counting ticks, so late callbacks
 * don't make the display drift. When the time is used up, onFinish runs once and ticking stops.
 */
package cn.galtadex.cupid.android.module.play.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.common.inject.BindView;
import cn.galtadex.cupid.android.common.inject.ViewInjector;

@BindView(R.layout.view_countdown)
public class CountdownView extends FrameLayout {
    @BindView(R.id.tv_time)
    private TextView timeView;
    /**
     * Countdown length in seconds; setSeconds also displays it, so call it before start.
     */
    private int seconds = 30;
    private Handler handler = new Handler();
    private CountdownFinishListener listener;
    private long startTime = 0;

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewInjector.inflate(this, this, true);
    }

    public CountdownFinishListener getListener() {
        return listener;
    }

    public void setListener(CountdownFinishListener listener) {
        this.listener = listener;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
        timeView.setText(String.valueOf(seconds));
    }

    public void start() {
        // A startTime of 0 means not running, so a second start while running is ignored. stop
        // does not clear startTime, so call reset before starting again.
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
            scheduleTick();
        }
    }

    public void reset() {
        handler.removeCallbacksAndMessages(null);
        startTime = 0;
        timeView.setText("0");
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
        timeView.setText(String.valueOf(0));
    }

    private void scheduleTick() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tick();
            }
        }, 1000);
    }

    private void tick() {
        // Example with seconds 30: at 31.4 s elapsed, second is 31 and is clamped to 30, so the
        // view shows 0 and onFinish runs.
        long second = (System.currentTimeMillis() - startTime) / 1000;
        if (second > seconds) {
            second = seconds;
        }
        timeView.setText(String.format("%d", seconds - second));
        if (second == seconds) {
            if (listener != null) {
                listener.onFinish();
            }
        }
        else {
            scheduleTick();
        }
    }

    public interface CountdownFinishListener {
        void onFinish();
    }
}
