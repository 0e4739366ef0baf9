/*
 * Builds the engine once, in the private constructor that getInstance runs on its first call. It
 * hands out the pieces that share the engine: the event handler given to the engine, the channel
 * state, and a ChannelController bound to both. The controller receives the engine reference when
 * it is built, so if creation fails, the controller stays a no-op for the life of the process.
 */
package cn.galtadex.cupid.android.common;

import cn.galtadex.cupid.android.App;
import cn.galtadex.cupid.android.agora.openlive.engine.AgoraVideoHandler;
import cn.galtadex.cupid.android.agora.openlive.engine.ChannelController;
import cn.galtadex.cupid.android.agora.openlive.engine.ChannelState;
import cn.galtadex.cupid.android.utils.LogUtils;

import io.agora.rtc.RtcEngine;

/**
 * Owns the one video engine of the app, created on first use with an AgoraVideoHandler that
 * passes its events on, plus the ChannelController and ChannelState that AgoraVideoView drives.
 */
public class LiveEngineManager {
    private static final String AGORA_APP_ID = "YOUR_AGORA_APP_ID";

    private static LiveEngineManager instance;

    /**
     * A field initializer runs before the constructor body, so the handler exists by the time it
     * is passed to RtcEngine.create.
     */
    private final AgoraVideoHandler videoHandler = new AgoraVideoHandler();
    private final ChannelState channelState = new ChannelState();
    private RtcEngine rtcEngine;
    private final ChannelController channelController;

    public static synchronized LiveEngineManager getInstance() {
        if (instance == null) {
            instance = new LiveEngineManager();
        }
        return instance;
    }

    /**
     * A live channel in which this app only watches the two cameras of a machine. If the engine
     * cannot be created, getRtcEngine is null and the video stays empty.
     */
    private LiveEngineManager() {
        try {
            rtcEngine = RtcEngine.create(App.getInstance(), AGORA_APP_ID, videoHandler);
            rtcEngine.setChannelProfile(1 /*CHANNEL_PROFILE_LIVE_BROADCASTING*/);
            rtcEngine.enableVideo();
        } catch (Exception e) {
            LogUtils.logException("VIDEO", e);
            rtcEngine = null;
        }
        channelController = new ChannelController(rtcEngine, channelState);
    }

    public RtcEngine getRtcEngine() {
        return rtcEngine;
    }

    public ChannelController getChannelController() {
        return channelController;
    }

    public ChannelState getChannelState() {
        return channelState;
    }

    public AgoraVideoHandler getVideoHandler() {
        return videoHandler;
    }
}
