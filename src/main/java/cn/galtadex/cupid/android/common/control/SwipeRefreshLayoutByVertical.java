/*
 * Stops intercepting a gesture while it has moved more sideways than up or down, leaving it to the
 * children. Other gestures go through the normal refresh handling.
 */
package cn.galtadex.cupid.android.common.control;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SwipeRefreshLayoutByVertical extends SwipeRefreshLayout {

    private float downX;
    private float downY;

    private boolean isHorizontalMove;

    public SwipeRefreshLayoutByVertical(Context context) {
        super(context);
    }

    public SwipeRefreshLayoutByVertical(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down point is the origin for every later move of the same gesture.
                downX = ev.getX();
                downY = ev.getY();
                isHorizontalMove = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // A move of dx 30, dy 10 is horizontal and not intercepted, while dx 10, dy 30
                // goes on to the parent's check. A tie counts as vertical.
                isHorizontalMove = Math.abs(dx) > Math.abs(dy);
                if (isHorizontalMove) {
                    return false;
                }
            // A vertical move falls through to here and then to the parent's logic.
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
