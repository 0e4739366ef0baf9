/*
 * Turns raw touches into tap callbacks. onTouch remembers the touched view and hands each event to
 * a GestureDetector, whose handler calls the overridable onSingleTap and onDoubleTap hooks; both
 * hooks do nothing by default.
 */
package cn.galtadex.cupid.android.agora.openlive.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class TouchGestureListener implements View.OnTouchListener {

    private GestureDetector gestureDetector;
    private View touchedView;

    public TouchGestureListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureHandler());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        touchedView = v;
        return gestureDetector.onTouchEvent(event);
    }

    public void onDoubleTap(View view, MotionEvent ev) {
    }

    public void onSingleTap() {
    }

    private final class GestureHandler extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent ev) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            onSingleTap();
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent ev) {
            TouchGestureListener.this.onDoubleTap(touchedView, ev);
            return super.onDoubleTap(ev);
        }

    }

}
