/*
 * Fans the video engine's events out to any number of EngineCallbacks. LiveEngineManager hands one
 * instance to the engine when it creates it, and views add and remove themselves as listeners over
 * time. Each override walks the current listeners in the order they were added and forwards the
 * same arguments unchanged.
 */
package cn.galtadex.cupid.android.agora.openlive.engine;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The engine's event handler. It hands every event to each registered EngineCallbacks, on the
 * thread the engine calls back on.
 */
public class AgoraVideoHandler extends IRtcEngineEventHandler {

    /**
     * Copy-on-write, so a listener can add or remove itself while an event loop is running, and
     * each loop sees the list as it was when it began. addIfAbsent keeps one entry per listener,
     * so no listener gets an event twice.
     */
    private final CopyOnWriteArrayList<EngineCallbacks> listeners = new CopyOnWriteArrayList<>();

    public void addEventListener(EngineCallbacks listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeEventListener(EngineCallbacks listener) {
        listeners.remove(listener);
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        for (EngineCallbacks listener : listeners) {
            listener.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
        }
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        for (EngineCallbacks listener : listeners) {
            listener.onJoinChannelSuccess(channel, uid, elapsed);
        }
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        for (EngineCallbacks listener : listeners) {
            listener.onUserJoined(uid, elapsed);
        }
    }

    @Override
    public void onRemoteVideoStats(RemoteVideoStats stats) {
        for (EngineCallbacks listener : listeners) {
            listener.onRemoteVideoStats(stats);
        }
    }

    @Override
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
        for (EngineCallbacks listener : listeners) {
            listener.onNetworkQuality(uid, txQuality, rxQuality);
        }
    }
}
