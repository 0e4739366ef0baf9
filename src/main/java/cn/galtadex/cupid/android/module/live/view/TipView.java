/*
 * A text view that fades in and out by animating its alpha over 500 ms. By default it fades itself
 * out 1.5 s after a fade-in completes. The shared animator field tracks the latest fade, so show
 * can refuse to start while one runs and hide can cancel it. A Handler holds the delayed hide. The
 * pending hide is removed when hide is called, when a fade-in finishes before a new one is posted,
 * and on detach.
 */
package cn.galtadex.cupid.android.module.live.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * 提示消息
 */
public class TipView extends AppCompatTextView {
    /**
     * Bound to the looper of the thread that builds the view.
     */
    private Handler handler = new Handler();
    private ValueAnimator animator;
    /**
     * True by default. When false, the tip stays visible after fading in until hide is called.
     */
    private boolean autoClose = true;
    /**
     * Posted 1500 ms after a fade-in ends while autoClose is true.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            animate(false);
        }
    };

    public TipView(Context context) {
        super(context);
    }

    public TipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAutoClose(boolean autoClose) {
        this.autoClose = autoClose;
        // Turning auto-close on hides the tip at once. Turning it off does not remove a hide that
        // is already posted.
        if (autoClose) {
            hide();
        }
    }

    public void hide() {
        handler.removeCallbacks(hideRunnable);
        if (animator != null && animator.isRunning()) {
            // cancel() still delivers onAnimationEnd to the old listener. A cancelled fade-out
            // therefore sets GONE, so the fade-out below returns early. A cancelled fade-in runs
            // its end branch first.
            animator.cancel();
        }
        animate(false);
    }

    public void show() {
        // While any fade runs, including a fade-out, show does nothing.
        if (animator == null || !animator.isRunning()) {
            animate(true);
        }
    }

    private void animate(final boolean visible) {
        // Skips the animation when the view is already in the target state: VISIBLE for a fade-in,
        // GONE for a fade-out. INVISIBLE matches neither, so both directions run from it.
        if ((visible && getVisibility() == View.VISIBLE) || (!visible && getVisibility() == View.GONE)) {
            return;
        }
        // Alpha runs from 0 to 1 for a fade-in and from 1 to 0 for a fade-out, always from the
        // endpoint whatever the current alpha.
        animator = ValueAnimator.ofFloat(visible ? 0.0f : 1.0f, visible ? 1.0f : 0.0f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setAlpha(Float.parseFloat(animation.getAnimatedValue().toString()));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (visible) {
                    // The view becomes visible at the start so the fade-in can be seen. A fade-out
                    // changes visibility only at its end.
                    setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (visible) {
                    // Any earlier pending hide is dropped, so the 1500 ms delay counts from this
                    // fade-in's end.
                    handler.removeCallbacks(hideRunnable);
                    if (autoClose) {
                        handler.postDelayed(hideRunnable, 1500);
                    }
                } else {
                    setVisibility(View.GONE);
                }
            }
        });
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(500);
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the pending hide so it does not run after the view leaves the window.
        handler.removeCallbacks(hideRunnable);
    }
}
