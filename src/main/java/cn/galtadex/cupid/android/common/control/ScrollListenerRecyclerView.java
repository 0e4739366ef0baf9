/*
 * Records the vertical value from each onScrollChanged call and forwards every change to an
 * optional listener.
 */
package cn.galtadex.cupid.android.common.control;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class ScrollListenerRecyclerView extends RecyclerView {
    private OnScrollChangedListener scrollListener;
    private int scrollOffsetY;

    public ScrollListenerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener callback) {
        this.scrollListener = callback;
    }

    public OnScrollChangedListener getOnScrollChangedListener() {
        return scrollListener;
    }

    public int getScrollOffsetY() {
        return scrollOffsetY;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Stored before the listener runs, so getScrollOffsetY inside the callback already returns
        // the new value.
        this.scrollOffsetY = t;
        if (scrollListener != null) {
            scrollListener.onScrolled(l, t, oldl, oldt);
        }
    }

    /**
     * Receives the same four values onScrollChanged gets, current and previous.
     */
    public interface OnScrollChangedListener {
        void onScrolled(int x, int y, int oldX, int oldY);
    }
}
