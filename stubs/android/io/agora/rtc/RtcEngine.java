/*
 * Stand-in for the Agora video SDK's RtcEngine: a plain video service with no network and no media.
 * Joining a channel and asking for a remote uid's stream answer through the IRtcEngineEventHandler
 * given to create(), posted to the main Looper (the real engine calls back from its own thread).
 * Not the real SDK.
 */
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RtcEngine {
    private static final int ERR_FAILED = -1;
    private static final int ERR_INVALID_ARGUMENT = -2;

    /** Frame sizes of the video profiles 0, 10, ... 50 (120p, 180p, 240p, 360p, 480p, 720p). */
    private static final int[][] PROFILE_SIZES = {
        {160, 120}, {320, 180}, {320, 240}, {640, 360}, {640, 480}, {1280, 720}};

    private final String appId;
    private final IRtcEngineEventHandler handler;

    /** The joined channel, null outside one. */
    private String channel;
    private int localUid;
    /** Counts joins, so that callbacks still queued from an earlier join are dropped. */
    private int joinCount;
    /** Remote uids already reported in this join. */
    private final Set<Integer> watchedUids = new HashSet<>();
    private final Map<Integer, VideoCanvas> remoteCanvases = new HashMap<>();
    /** 360p until the app sets a profile. */
    private int videoProfile = 30;
    private boolean swapWidthAndHeight;

    private RtcEngine(String appId, IRtcEngineEventHandler handler) {
        this.appId = appId;
        this.handler = handler;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        return new RtcEngine(appId, handler);
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    /**
     * Answers onJoinChannelSuccess(channel, uid, 0), then onNetworkQuality(0, 1, 1): the local
     * link is excellent both ways. A uid of 0 asks the engine for one, made from the app id and
     * the channel.
     */
    public synchronized int joinChannel(String token, final String channelName, String info, int uid) {
        if (channelName == null || channelName.isEmpty()) {
            return ERR_INVALID_ARGUMENT;
        }
        if (channel != null) {
            return ERR_FAILED;
        }
        channel = channelName;
        // The token and info are ignored here, where Agora's engine uses the token to authenticate
        // the join.
        localUid = uid != 0 ? uid : (String.valueOf(appId) + "/" + channelName).hashCode() & 0x7fffffff;
        watchedUids.clear();
        final int joinedUid = localUid;
        post(new Callback() {
            @Override
            void run(IRtcEngineEventHandler handler) {
                handler.onJoinChannelSuccess(channelName, joinedUid, 0);
                // Sent once here with elapsed 0; Agora's engine repeats onNetworkQuality while in
                // the channel and reports real elapsed times.
                handler.onNetworkQuality(0, 1, 1);
            }
        });
        return 0;
    }

    public synchronized int leaveChannel() {
        channel = null;
        joinCount++;
        watchedUids.clear();
        remoteCanvases.clear();
        return 0;
    }

    /** Keeps the canvas for its uid; a canvas without a view drops the uid's canvas. */
    public synchronized int setupRemoteVideo(VideoCanvas canvas) {
        if (canvas == null) {
            return ERR_INVALID_ARGUMENT;
        }
        // The canvas is only kept here; nothing is drawn into its view, unlike Agora's engine,
        // which renders the uid's video there.
        if (canvas.view == null) {
            remoteCanvases.remove(canvas.uid);
        } else {
            remoteCanvases.put(canvas.uid, canvas);
        }
        return 0;
    }

    /**
     * Watches a remote uid in the joined channel: the first call for a uid in a join answers
     * onFirstRemoteVideoDecoded with the frame size of the video profile (type 0, the high stream)
     * or half of it (type 1, the low stream).
     */
    public synchronized int setRemoteVideoStreamType(final int uid, int streamType) {
        if (uid == 0 || (streamType != 0 && streamType != 1)) {
            return ERR_INVALID_ARGUMENT;
        }
        if (channel == null) {
            return ERR_FAILED;
        }
        // Here this call itself triggers the decode callback; in Agora's engine it only picks the
        // stream to receive, and onFirstRemoteVideoDecoded comes when a frame is decoded.
        if (uid != localUid && watchedUids.add(uid)) {
            int[] size = PROFILE_SIZES[Math.max(0, Math.min(PROFILE_SIZES.length - 1, videoProfile / 10))];
            int width = swapWidthAndHeight ? size[1] : size[0];
            int height = swapWidthAndHeight ? size[0] : size[1];
            final int w = streamType == 0 ? width : width / 2;
            final int h = streamType == 0 ? height : height / 2;
            post(new Callback() {
                @Override
                void run(IRtcEngineEventHandler handler) {
                    handler.onFirstRemoteVideoDecoded(uid, w, h, 0);
                }
            });
        }
        return 0;
    }

    public synchronized int setVideoProfile(int profile, boolean swapWidthAndHeight) {
        if (profile < 0) {
            return ERR_INVALID_ARGUMENT;
        }
        this.videoProfile = profile;
        this.swapWidthAndHeight = swapWidthAndHeight;
        return 0;
    }

    /** No media is carried here, so the role, channel profile, video switch and audio mute have no effect. */
    public int setClientRole(int role) {
        return 0;
    }

    public int enableVideo() {
        return 0;
    }

    public int setChannelProfile(int profile) {
        return 0;
    }

    public int muteAllRemoteAudioStreams(boolean muted) {
        return 0;
    }

    private abstract static class Callback {
        abstract void run(IRtcEngineEventHandler handler);
    }

    /** Runs the callback on the main Looper, unless the join it belongs to has ended by then. */
    private void post(final Callback callback) {
        final int join = joinCount;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (RtcEngine.this) {
                    if (join != joinCount || channel == null || handler == null) {
                        return;
                    }
                }
                callback.run(handler);
            }
        });
    }
}
