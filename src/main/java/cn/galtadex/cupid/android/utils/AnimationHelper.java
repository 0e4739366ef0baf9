/*
 * Slides views in and out using animation resources picked by a numeric direction and loaded with
 * the application context. showWithAnimation makes the view visible and then plays the slide-in.
 * hideWithAnimation plays the slide-out and sets the view GONE only when it ends. Both run the
 * optional callback when the animation ends and return the animation.
 */
package cn.galtadex.cupid.android.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import cn.galtadex.cupid.android.App;
import cn.galtadex.cupid.android.R;

public class AnimationHelper {

    public static Animation showWithAnimation(final View view, int direction,
                                              final Runnable callback) {
        Animation animation = getSlideInAnimation(direction);
        // Visibility is set before the animation starts, because a hidden view would not show the
        // slide-in; any earlier visibility is overwritten.
        view.setVisibility(View.VISIBLE);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (callback != null) {
                    callback.run();
                }
            }
        });
        view.startAnimation(animation);
        return animation;
    }

    public static Animation hideWithAnimation(final View view,
                                                  int direction, final Runnable callback) {
        Animation animation;
        // A view that is already GONE is not animated: null is returned and the callback never
        // runs, so callers must handle both outcomes.
        if (view.getVisibility() == View.GONE) {
            animation = null;
        } else {
            animation = getSlideOutAnimation(direction);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // GONE is set after the animation, not before, so the view stays visible while
                    // it slides out; the callback runs after that.
                    view.setVisibility(View.GONE);
                    if (callback != null) {
                        callback.run();
                    }
                }
            });
            view.startAnimation(animation);
        }
        return animation;
    }

    // direction: 1 top, 2 right, 3 bottom, anything else left
    private static Animation getSlideInAnimation(int direction) {
        // Left is the default, so 0, 4 or any value outside 1 to 3 slides in from the left.
        int resId = R.anim.slide_in_left;
        switch (direction) {
            case 1:
                resId = R.anim.slide_in_top;
                break;
            case 2:
                resId = R.anim.slide_in_right;
                break;
            case 3:
                resId = R.anim.slide_in_bottom;
                break;
            default:
                break;
        }
        return AnimationUtils.loadAnimation(App.getInstance(), resId);
    }

    private static Animation getSlideOutAnimation(int direction) {
        // Uses the same direction codes as getSlideInAnimation, again with left as the default.
        int resId = R.anim.slide_out_left;
        switch (direction) {
            case 1:
                resId = R.anim.slide_out_top;
                break;
            case 2:
                resId = R.anim.slide_out_right;
                break;
            case 3:
                resId = R.anim.slide_out_bottom;
                break;
            default:
                break;
        }
        return AnimationUtils.loadAnimation(App.getInstance(), resId);
    }
}
