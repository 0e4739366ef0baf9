/*
 * Stand-in for DanmakuFlameMaster's DanmakuView: a plain view that keeps the comments added to it and
 * draws the text of those that are due, newest on top, one per line up to the line limit of their
 * type. Its clock starts at start(); prepare() answers the callback's prepared() on the main Looper.
 * show() and hide() make the view visible or invisible. Not the real library.
 */
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

import java.util.List;

public class DanmakuView extends View implements IDanmakuView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private volatile DrawHandler.Callback callback;
    private volatile DanmakuContext danmakuContext;
    private volatile IDanmakus danmakus = new Danmakus();
    /** Uptime at start(), or -1 while the clock is not running. */
    private volatile long startTime = -1;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    /** Takes the parser's comments and the settings, then reports prepared() on the main Looper. */
    @Override
    public void prepare(BaseDanmakuParser parser, DanmakuContext context) {
        IDanmakus parsed = parser != null ? parser.getDanmakus() : null;
        danmakus = parsed != null ? parsed : new Danmakus();
        danmakuContext = context;
        final IDanmakus prepared = danmakus;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                DrawHandler.Callback current = callback;
                if (current != null && danmakus == prepared) {
                    current.prepared();
                }
            }
        });
    }

    @Override
    public void start() {
        startTime = SystemClock.uptimeMillis();
        postInvalidate();
    }

    /** The stand-in draws the text directly; there is no cache to enable. */
    @Override
    public void enableDanmakuDrawingCache(boolean enable) {
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        setVisibility(INVISIBLE);
    }

    /** Stops the clock and drops the comments and the callback. */
    @Override
    public void release() {
        callback = null;
        startTime = -1;
        danmakus = new Danmakus();
        postInvalidate();
    }

    /** Milliseconds since start(), 0 before it. */
    @Override
    public long getCurrentTime() {
        long start = startTime;
        return start < 0 ? 0 : SystemClock.uptimeMillis() - start;
    }

    @Override
    public void addDanmaku(BaseDanmaku item) {
        danmakus.addItem(item);
        postInvalidate();
    }

    /** The comments kept by this view. */
    public IDanmakus getDanmakus() {
        return danmakus;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        DanmakuContext context = danmakuContext;
        float scale = context != null ? context.getScaleTextSize() : 1f;
        long now = getCurrentTime();
        long nextDue = Long.MAX_VALUE;
        List<BaseDanmaku> items = danmakus.getItems();
        float y = 0;
        int row = 0;
        // Every comment that is due is drawn at the left edge, one to a row, and stays on screen
        // for as long as it is kept, since only its start time is checked; the library's
        // DanmakuView instead moves scrolling comments across the view and removes each one when
        // its duration ends.
        for (int i = items.size() - 1; i >= 0; i--) {
            BaseDanmaku item = items.get(i);
            if (item.getTime() > now) {
                nextDue = Math.min(nextDue, item.getTime());
                continue;
            }
            int lines = context != null ? context.getMaximumLines(item.getType()) : 0;
            if (item.text == null || (lines > 0 && row >= lines)) {
                continue;
            }
            paint.setTextSize(item.textSize * scale);
            paint.setColor(item.textColor);
            paint.setShadowLayer(1f, 0f, 0f, item.textShadowColor);
            y += item.padding - paint.ascent();
            canvas.drawText(item.text, 0, item.text.length(), item.padding, y, paint);
            y += paint.descent() + item.padding;
            row++;
        }
        if (nextDue != Long.MAX_VALUE && startTime >= 0) {
            postInvalidateDelayed(nextDue - now);
        }
    }
}
