/*
 * A plain mutable holder that pairs a remote uid with its SurfaceView and its last reported status
 * and volume. toString prints all four fields.
 */
package cn.galtadex.cupid.android.agora.openlive.engine;

import android.view.SurfaceView;

/**
 * One user's video in the grid: its uid, its renderer, and its last status and volume.
 */
public class VideoStatus {
    public int uid;
    public SurfaceView view;
    public int status;
    public int volume;

    @Override
    public String toString() {
        return "VideoStatus{uid=" + uid + ", view=" + view + ", status=" + status + ", volume=" + volume + "}";
    }
}
