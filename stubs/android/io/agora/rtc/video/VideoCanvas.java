/*
 * Stand-in for the Agora video SDK's VideoCanvas: the view a uid's video is drawn into, with its
 * render mode. Not the real SDK.
 */
package io.agora.rtc.video;

import android.view.View;

public class VideoCanvas {
    /** Scale the video to fill the view, cropping what overflows. */
    public static final int RENDER_MODE_HIDDEN = 1;

    public View view;
    public int renderMode;
    public int uid;

    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
