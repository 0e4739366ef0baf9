/*
 * Mirrors the five engine events that AgoraVideoHandler forwards, with the same parameters as the
 * engine's handler methods. A listener therefore does not need to extend the engine's handler
 * class.
 */
package cn.galtadex.cupid.android.agora.openlive.engine;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * Engine events as AgoraVideoHandler passes them on to its listeners.
 */
public interface EngineCallbacks {

    /**
     * The first frame of a remote uid's video was decoded.
     */
    void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);

    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    void onUserJoined(int uid, int elapsed);

    void onRemoteVideoStats(IRtcEngineEventHandler.RemoteVideoStats stats);

    /**
     * Network quality of a user: uid 0 is the local user, and tx/rx 1 excellent, 2 good, up to 6
     * down (0 unknown).
     */
    void onNetworkQuality(int uid, int txQuality, int rxQuality);
}
