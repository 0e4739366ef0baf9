/*
 * Stand-in for GSYVideoPlayer's NormalGSYVideoPlayer: a plain player view with a back and a
 * fullscreen button and no media. It keeps the URL it is set up with; starting, pausing, resuming
 * and releasing move it between the states of State, read with getState(). Not the real library.
 */
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class NormalGSYVideoPlayer extends FrameLayout {

    public enum State {
        /** Not set up yet. */
        IDLE,
        /** Set up with a URL, not started. */
        READY,
        PLAYING,
        PAUSED,
        RELEASED
    }

    private final ImageView backButton;
    private final ImageView fullscreenButton;
    private String url;
    private State state = State.IDLE;

    public NormalGSYVideoPlayer(Context context) {
        this(context, null);
    }

    public NormalGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        backButton = new ImageView(context);
        backButton.setContentDescription("back");
        addView(backButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
            Gravity.TOP | Gravity.START));
        fullscreenButton = new ImageView(context);
        fullscreenButton.setContentDescription("fullscreen");
        addView(fullscreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM | Gravity.END));
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public ImageView getFullscreenButton() {
        return fullscreenButton;
    }

    /**
     * Keeps the URL and makes the player ready to start; an empty URL is refused (false). There is no
     * cache and no title bar, so cacheWithPlay and title have no effect.
     */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        this.url = url;
        state = State.READY;
        return true;
    }

    /** Plays the URL set up; does nothing before setUp. */
    public void startPlayLogic() {
        if (url != null) {
            state = State.PLAYING;
        }
    }

    public void onVideoPause() {
        if (state == State.PLAYING) {
            state = State.PAUSED;
        }
    }

    public void onVideoResume() {
        if (state == State.PAUSED) {
            state = State.PLAYING;
        }
    }

    public void release() {
        state = State.RELEASED;
    }

    public String getUrl() {
        return url;
    }

    public State getState() {
        return state;
    }
}
