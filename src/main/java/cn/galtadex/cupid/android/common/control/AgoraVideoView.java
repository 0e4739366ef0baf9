/*
 * Shows one of two remote Agora video streams inside a container and switches between them.
 * joinChannel stores the two uids, registers this view for engine callbacks and joins through the
 * shared ChannelController. Each first decoded frame from a remote uid then builds a renderer on
 * the main thread, and switchRenderedView puts whichever uid primaryShown selects into
 * videoContainer. The high quality flag picks the client role that is sent with a stored video
 * profile, but only while joined. leaveChannel undoes the join: it leaves the engine channel,
 * unregisters the callbacks and forgets the renderers.
 */
package cn.galtadex.cupid.android.common.control;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import cn.galtadex.cupid.android.App;
import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.agora.openlive.engine.AgoraVideoHandler;
import cn.galtadex.cupid.android.agora.openlive.engine.ChannelController;
import cn.galtadex.cupid.android.agora.openlive.engine.ChannelState;
import cn.galtadex.cupid.android.agora.openlive.engine.EngineCallbacks;
import cn.galtadex.cupid.android.agora.openlive.engine.VideoProfiles;
import cn.galtadex.cupid.android.common.LiveEngineManager;
import cn.galtadex.cupid.android.common.inject.BindView;
import cn.galtadex.cupid.android.common.inject.ViewInjector;
import cn.galtadex.cupid.android.module.live.data.UserKey;
import cn.galtadex.cupid.android.utils.LogUtils;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.util.HashMap;

@BindView(R.layout.view_live_video)
public class AgoraVideoView extends FrameLayout implements EngineCallbacks {
    /**
     * Set by joinChannel and cleared by leaveChannel; while false, quality changes are only
     * remembered and are applied at the next join.
     */
    private boolean joined = false;
    private boolean highQuality = false;
    /**
     * True selects primaryUid for display, false selects secondaryUid.
     */
    private boolean primaryShown = true;
    /**
     * Limits listener.onFirstFrame to one call for the life of this view; leaveChannel does not
     * reset it.
     */
    private boolean firstFrameNotified = false;

    @BindView(R.id.video_container)
    private FrameLayout videoContainer;

    /**
     * Both uids are stored before joining, so frames that arrive later can be matched to primary
     * or secondary.
     */
    private int primaryUid;
    private int secondaryUid;

    public FrameListener getListener() {
        return listener;
    }

    public void setListener(FrameListener listener) {
        this.listener = listener;
    }

    private FrameListener listener;

    /**
     * Holds one renderer per remote uid. It is written only on the main thread inside
     * renderRemoteVideo and emptied by leaveChannel.
     */
    private final HashMap<Integer, SurfaceView> remoteViews = new HashMap<>();

    public AgoraVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewInjector inflates the layout into this view and fills the BindView fields, so
        // videoContainer is set once the constructor returns.
        ViewInjector.inflate(this, this, true);
    }

    public void joinChannel(UserKey userKey, String channelId, int primaryUid, int secondaryUid) {
        LogUtils.logMessage("VIDEO","init000");
        this.primaryUid = primaryUid;
        this.secondaryUid = secondaryUid;
        LogUtils.logMessage("VIDEO","init111");
        // Set before the join so that updateStreamProfile at the end of this method applies the
        // profile.
        this.joined = true;
        // Registration failures are swallowed, so the join still goes ahead even if no callbacks
        // will arrive.
        try {
            AgoraVideoHandler eventRouter = getEventRouter();
            if (eventRouter != null) {
                eventRouter.addEventListener(this);
            }
        } catch (Exception e) {
            // ignore
        }
        LogUtils.logMessage("VIDEO","joinChannel roomId:"+channelId + " uid:"+userKey.uid);

        // The Runnable runs after the controller's join. When an engine exists, it asks for the
        // high stream of both uids.
        getChannelController().joinChannel(userKey.key, channelId, userKey.uid, new Runnable() {
            @Override
            public void run() {
                RtcEngine rtcEngine = getRtcEngine();
                if (rtcEngine != null) {
                    rtcEngine.setRemoteVideoStreamType(primaryUid, 0 /*VIDEO_STREAM_HIGH*/);
                    rtcEngine.setRemoteVideoStreamType(secondaryUid, 0 /*VIDEO_STREAM_HIGH*/);
                }
            }
        });

        // Applies the current quality setting as soon as the join is issued.
        updateStreamProfile();
    }

    private SurfaceView createRemoteRenderer() {
        SurfaceView surface = RtcEngine.CreateRendererView(App.getInstance());
        // setZOrderOnTop places the surface above the window that holds it, so the remote video is
        // not covered.
        surface.setZOrderOnTop(true);
        surface.setZOrderMediaOverlay(true);
        return surface;
    }

    /**
     * Flips the choice even before any renderer exists; the switch then happens when the matching
     * first frame is rendered.
     */
    public void toggleView() {
        primaryShown = !primaryShown;
        if (!remoteViews.isEmpty()) {
            switchRenderedView();
        }
    }

    /**
     * Toggles only when secondary is showing, so repeated calls leave primary in place.
     */
    public void ensurePrimaryShown() {
        if (!primaryShown) {
            toggleView();
        }
    }

    public void setHighQuality(boolean highQuality) {
        this.highQuality = highQuality;
        updateStreamProfile();
    }

    /**
     * High quality maps to client role 1 and anything else to client role 2. Does nothing outside a
     * joined channel.
     */
    private void updateStreamProfile() {
        if (joined) {
            if (highQuality) {
                applyStreamProfile(1);
            } else {
                applyStreamProfile(2);
            }
        }
    }

    private void switchRenderedView() {
        // Example: with primaryShown false and only primaryUid decoded so far, view is null and
        // the current renderer stays.
        int uid = primaryShown ? primaryUid : secondaryUid;
        SurfaceView view = remoteViews.get(uid);
        View render=videoContainer.getChildCount()>0?videoContainer.getChildAt(0):null;
        // Comparing with the current child avoids removing and re-adding the same surface. The
        // first real swap also fires the one-time first frame notice.
        if(view!=null&&view!=render) {
            notifyFirstFrame();
            videoContainer.removeAllViews();
            videoContainer.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
    }

    public boolean isPrimaryShown() {
        return primaryShown;
    }

    /**
     * Every first-frame callback builds a new renderer for the uid and replaces any earlier one in
     * remoteViews.
     */
    @Override
    public void onFirstRemoteVideoDecoded(int remoteUid, int width, int height, int elapsed) {
        LogUtils.logMessage("VIDEO","onFirstRemoteVideoDecoded = " + remoteUid);
        renderRemoteVideo(remoteUid);
    }


    @Override
    public void onJoinChannelSuccess(String channel, final int uid, int elapsed) {
        LogUtils.logMessage("VIDEO", "onJoinChannelSuccess channel:" + channel +" uid:"+uid + " elapsed:"+elapsed);
    }


    @Override
    public void onUserJoined(int uid, int elapsed) {
    }

    @Override
    public void onRemoteVideoStats(IRtcEngineEventHandler.RemoteVideoStats remoteVideoStats) {
    }

    @Override
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
        // Forwarded as received, for every uid the engine reports; dropped when no listener is
        // set.
        if(listener != null){
            listener.onNetworkQuality(uid, txQuality, rxQuality);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils.logMessage("VIDEO", "onDetachedFromWindow---------");
    }

    /**
     * Pausing means leaving the channel; a later joinChannel call registers and joins again.
     */
    public void pauseVideo(){
        LogUtils.logMessage("VIDEO", "onPause===");
        leaveChannel();
    }
    private void applyStreamProfile(int clientRole) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Falls back to index 2 when no preference is stored.
        int index = pref.getInt("pref_profile_index", 2);
        // fall back to the default entry when the stored index is out of range
        index = index <= VideoProfiles.videoProfiles.length - 1 ? index : 2;
        // Example: a stored 9 with a five-entry table is greater than 4, so entry 2 is used.
        int videoProfile = VideoProfiles.videoProfiles[index];
        // The engine receives role and profile together on every quality change while joined.
        getChannelController().configEngine(clientRole, videoProfile);
    }

    protected void leaveChannel() {
        leaveEngineChannel();
        try {
            AgoraVideoHandler handler = getEventRouter();
            if (handler != null) {
                handler.removeEventListener(this);
            }
        } catch (Exception e) {
            // ignore
        }
        // Dropping the renderers means the next join builds new ones on first frames; the surface
        // already in videoContainer stays attached.
        remoteViews.clear();
        joined = false;
    }

    private void leaveEngineChannel() {
        try {
            // Leaves only when a channel state is recorded, using its channel name; any error is
            // swallowed.
            ChannelState state = getChannelState();
            if (state != null) {
                getChannelController().leaveChannel(state.channelName);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    private void renderRemoteVideo(final int uid) {
        LogUtils.logMessage("VIDEO", "doRenderRemoteUi");

        LogUtils.logMessage("VIDEO", "uid:"+uid);
        // Posting to the main looper runs renderer creation and the container change on the UI
        // thread, whatever thread delivered the callback.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SurfaceView remoteView = createRemoteRenderer();
                // Replaces any renderer made by an earlier first frame for the same uid.
                remoteViews.put(uid, remoteView);

                // RENDER_MODE_HIDDEN fills the surface and crops video whose aspect ratio differs.
                getRtcEngine().setupRemoteVideo(new VideoCanvas(remoteView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
                // Shows the new renderer only if its uid is the one currently selected.
                switchRenderedView();
            }
        });
    }

    private void notifyFirstFrame() {
        if (!firstFrameNotified) {
            firstFrameNotified = true;
            if (listener != null) listener.onFirstFrame();
        }
    }

    /**
     * Engine, controller, state and router all come from the LiveEngineManager singleton, so every
     * instance shares one engine and one channel.
     */
    protected RtcEngine getRtcEngine() {
        return LiveEngineManager.getInstance().getRtcEngine();
    }

    protected final ChannelController getChannelController() {
        return LiveEngineManager.getInstance().getChannelController();
    }

    protected final ChannelState getChannelState() {
        return LiveEngineManager.getInstance().getChannelState();
    }

    protected final AgoraVideoHandler getEventRouter() {
        return LiveEngineManager.getInstance().getVideoHandler();
    }

    /**
     * Callbacks for the host: onFirstFrame at most once per view, and network quality as the
     * engine reports it.
     */
    public interface FrameListener {
        void onFirstFrame();
        void onNetworkQuality(int uid, int txQuality, int rxQuality);
    }
}
