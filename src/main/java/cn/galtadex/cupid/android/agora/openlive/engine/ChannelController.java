/*
 * Wraps the three engine calls that configure, join and leave a channel on the shared engine that
 * LiveEngineManager builds. It keeps ChannelState.channelName in step: the name is set on join and
 * cleared on leave. A null engine turns all three calls into no-ops that also leave ChannelState
 * untouched.
 */
package cn.galtadex.cupid.android.agora.openlive.engine;

import cn.galtadex.cupid.android.utils.LogUtils;

import io.agora.rtc.RtcEngine;

/**
 * Runs the channel calls of AgoraVideoView on the engine, in order, on the caller's thread, and
 * records the joined channel in the ChannelState. Every call does nothing when the engine could
 * not be created (rtcEngine null).
 */
public class ChannelController {
    private final RtcEngine rtcEngine;
    private final ChannelState channelState;

    public ChannelController(RtcEngine rtcEngine, ChannelState channelState) {
        this.rtcEngine = rtcEngine;
        this.channelState = channelState;
    }

    /**
     * Joins channel as uid with the channel key token, then runs afterJoin.
     */
    public void joinChannel(String token, String channel, int uid, Runnable afterJoin) {
        if (rtcEngine == null) {
            return;
        }
        // The empty string is the optional info argument. The result is logged but not checked, so
        // the name is recorded and afterJoin runs in every case.
        int result = rtcEngine.joinChannel(token, channel, "", uid);
        LogUtils.logMessage("VIDEO", "joinChannel2 channel:" + channel + " uid:" + uid + " result:" + result);
        channelState.channelName = channel;
        afterJoin.run();
    }

    /**
     * clientRole is 1 (broadcaster) or 2 (audience); videoProfile is one of VideoProfiles.
     */
    public void configEngine(int clientRole, int videoProfile) {
        if (rtcEngine == null) {
            return;
        }
        // The false argument keeps the profile's width and height as given instead of swapping
        // them.
        rtcEngine.setVideoProfile(videoProfile, false);
        rtcEngine.setClientRole(clientRole);
    }

    /**
     * Does nothing while in no channel.
     */
    public void leaveChannel(String channelName) {
        // A null name means no channel is joined, so a second leave in a row calls nothing on the
        // engine.
        if (rtcEngine == null || channelName == null) {
            return;
        }
        LogUtils.logMessage("VIDEO", "leaveChannel2 channel:" + channelName);
        rtcEngine.leaveChannel();
        channelState.channelName = null;
    }
}
