/*
 * Stand-in for the Agora video SDK's IRtcEngineEventHandler: the callbacks the app's engine classes
 * receive from RtcEngine (the stand-in in this folder). Not the real SDK.
 */
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    /** Statistics of a remote video stream. The stand-in sends none. */
    public static class RemoteVideoStats {
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    /**
     * Never called here; Agora's engine calls it when a remote user joins.
     */
    public void onUserJoined(int uid, int elapsed) {
    }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    public void onRemoteVideoStats(RemoteVideoStats stats) {
    }

    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
    }
}
