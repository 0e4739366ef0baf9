/*
 * LinearLayout that passes its input through EventDebouncer before normal dispatch. A touch or key
 * event flagged as a duplicate is reported as consumed, so neither this layout nor its children
 * see it.
 */
package cn.galtadex.cupid.android.agora.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class AGLinearLayout extends LinearLayout {



    public AGLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AGLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AGLinearLayout(Context context) {
        super(context);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only down events are ever dropped; the later move and up events of that gesture still
        // pass to super.
        if (EventDebouncer.isDuplicateTouch(event, this)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (EventDebouncer.isDuplicateKey(event, this)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
