/*
 * Keeps the single AgoraVideoView and the current LiveRoomListener, for one room at a time.
 * setupRoom fetches a channel key, then creates the view and joins the channel. The screens take
 * the view with attachForeground or attachBackground, and each call pulls it out of its previous
 * parent first. release tears everything down before the next room. A fixed FrameListener passes
 * the view's first-frame and network-quality events on to whichever room listener is current.
 */
package cn.galtadex.cupid.android.common;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.view.ViewParent;

import cn.galtadex.cupid.android.App;
import cn.galtadex.cupid.android.common.control.AgoraVideoView;
import cn.galtadex.cupid.android.common.net.HttpClient;
import cn.galtadex.cupid.android.common.net.RequestResult;
import cn.galtadex.cupid.android.common.net.ResponseCallback;
import cn.galtadex.cupid.android.module.live.LiveApi;
import cn.galtadex.cupid.android.module.live.data.UserKey;
import cn.galtadex.cupid.android.utils.LogUtils;

import io.agora.rtc.RtcEngine;

/**
 * Holds the one video view of the open room. LiveRoomActivity sets the room up, and it and
 * PlayActivity show the same view in turn. The view shows one of the room's two cameras at a time.
 */
public class LiveVideoManager {
    private static final String KEY_PLAY_MUSIC = "pref_play_music";

    private static LiveVideoManager instance;

    /**
     * Null before setupRoom succeeds and after release. The getters and camera calls below treat
     * null as having no video.
     */
    private AgoraVideoView videoView;
    /**
     * Read at the moment each event fires, so a listener set after setupRoom began still hears its
     * replies.
     */
    private LiveRoomListener listener;
    /**
     * The pending key request of setupRoom. release clears it, so a late reply is dropped.
     */
    private HttpClient<UserKey> keyRequest;

    /**
     * Created once and reused for every view. It forwards to the current listener and drops events
     * when none is set.
     */
    private final AgoraVideoView.FrameListener frameListener = new AgoraVideoView.FrameListener() {
        @Override
        public void onFirstFrame() {
            if (listener != null) {
                listener.onLoadingFinished();
            }
        }

        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            if (listener != null) {
                listener.onNetworkQuality(uid, txQuality, rxQuality);
            }
        }
    };

    public static synchronized LiveVideoManager getInstance() {
        if (instance == null) {
            instance = new LiveVideoManager();
        }
        return instance;
    }

    /**
     * The default preferences, where the video view also reads "pref_profile_index".
     */
    public static SharedPreferences getPreferences() {
        // This is a separate file from App's "cupid" preferences, which App.putString and
        // getString use.
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance());
    }

    /**
     * Whether background music plays in the room screens; on unless switched off.
     */
    public static boolean loadPlayMusic(SharedPreferences preferences) {
        return preferences.getBoolean(KEY_PLAY_MUSIC, true);
    }

    /**
     * Returns whether the value was written.
     */
    public static boolean savePlayMusic(SharedPreferences preferences, boolean playMusic) {
        // commit writes synchronously, which is why a success flag can be returned.
        return preferences.edit().putBoolean(KEY_PLAY_MUSIC, playMusic).commit();
    }

    /**
     * One listener at a time; a later call replaces it.
     */
    public void setListener(LiveRoomListener listener) {
        this.listener = listener;
    }

    /**
     * Fetches the room's channel key, creates the view and joins channel roomId to watch the two
     * cameras. onRoomLoaded follows once the view exists, and onLoadingFinished once its first frame
     * shows. Without a key there is no view, and both are reported at once so the screens stop
     * waiting.
     */
    public void setupRoom(final String roomId, final int firstUid, final int secondUid) {
        // Each call replaces keyRequest, so replies to an earlier request fail the identity checks
        // below and are ignored. Only the newest request acts.
        keyRequest = LiveApi.fetchDynamicKey(roomId, new ResponseCallback<UserKey>() {
            @Override
            public void onSuccess(HttpClient client, UserKey userKey) {
                if (client != keyRequest) {
                    return;
                }
                // A success without a key goes down the error path, so the screens are still told
                // to stop waiting.
                if (userKey == null) {
                    onError(client, null);
                    return;
                }
                // keyRequest is cleared before the view is built, so any further reply for this
                // request is dropped from here on.
                keyRequest = null;
                // Built with the application context, so the view does not keep the screen that
                // asked for it alive. The null attribute set is the usual value for a view built
                // in code.
                videoView = new AgoraVideoView(App.getInstance(), null);
                // The listener is hooked up before the join, so events caused by the join already
                // reach frameListener.
                videoView.setListener(frameListener);
                videoView.joinChannel(userKey, roomId, firstUid, secondUid);
                if (listener != null) {
                    listener.onRoomLoaded();
                }
            }

            @Override
            public void onError(HttpClient client, RequestResult error) {
                // Also reached from onSuccess when the key is null. There error is null and is
                // logged that way.
                if (client != keyRequest) {
                    return;
                }
                keyRequest = null;
                LogUtils.logMessage("VIDEO", "fetchDynamicKey failed roomId:" + roomId + " " + error);
                if (listener != null) {
                    // Both calls, in the same order as on the success path, so a screen waiting
                    // for either one moves on while hasVideoView is still false.
                    listener.onRoomLoaded();
                    listener.onLoadingFinished();
                }
            }
        });
    }

    /**
     * For LiveRoomActivity: the view, detached from its old parent, or null before setupRoom has
     * made it.
     */
    public AgoraVideoView attachForeground() {
        return attachView(false);
    }

    /**
     * For PlayActivity: the same view, asked for high quality while the user plays.
     */
    public AgoraVideoView attachBackground() {
        return attachView(true);
    }

    /**
     * Worked case: LiveRoomActivity attaches with false, then PlayActivity attaches with true,
     * which takes the view out of the room screen's layout and asks for high quality. Going back
     * to the room reverses both.
     */
    private AgoraVideoView attachView(boolean highQuality) {
        if (videoView == null) {
            return null;
        }
        // A view can have only one parent, so it must leave its old layout before a caller adds it
        // elsewhere.
        detachView();
        videoView.setHighQuality(highQuality);
        return videoView;
    }

    private void detachView() {
        // Only a ViewGroup parent can remove the view. With no parent, nothing happens.
        ViewParent parent = videoView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(videoView);
        }
    }

    /**
     * True once the view exists. Before that, setupRoom is still going and the listener will
     * hear onRoomLoaded and onLoadingFinished.
     */
    public boolean hasVideoView() {
        return videoView != null;
    }

    /**
     * True while the first (front) camera is shown, which is also the case before the view
     * exists. PlayActivity turns the move keys when the second (side) camera is shown.
     */
    public boolean isFirstCameraShown() {
        // With no view, only the first camera can be meant, so the answer is true.
        return videoView == null || videoView.isPrimaryShown();
    }

    /**
     * Switches to the other camera.
     */
    public void switchCamera() {
        if (videoView != null) {
            videoView.toggleView();
        }
    }

    /**
     * Back to the first camera, as each screen starts with it.
     */
    public void showFirstCamera() {
        if (videoView != null) {
            videoView.ensurePrimaryShown();
        }
    }

    public void setAudioMuted(boolean muted) {
        // Goes to the engine directly rather than through the view, so muting works whether or not
        // a view exists. It is skipped when the engine failed to start.
        RtcEngine rtcEngine = LiveEngineManager.getInstance().getRtcEngine();
        if (rtcEngine != null) {
            rtcEngine.muteAllRemoteAudioStreams(muted);
        }
    }

    /**
     * No music ships with the app: this only reads the setting that says whether it would play.
     */
    public void startMusic() {
        LogUtils.logMessage("VIDEO", "startMusic playMusic:" + loadPlayMusic(getPreferences()));
    }

    public void stopMusic() {
        LogUtils.logMessage("VIDEO", "stopMusic");
    }

    /**
     * Leaves the channel and drops the view, the listener and any pending key request.
     */
    public void release() {
        // Cleared first, so a key reply that arrives after release fails the identity check and
        // builds no new view.
        keyRequest = null;
        if (videoView != null) {
            // The steps run in order: detach, unhook, pause, then drop. Unhooking keeps late
            // events from the old view away from frameListener and from the next room's listener.
            detachView();
            videoView.setListener(null);
            videoView.pauseVideo();
            videoView = null;
        }
        // The next room must call setListener again to hear its events.
        listener = null;
    }

    public interface LiveRoomListener {
        /**
         * The view exists; the screen can attach it now.
         */
        void onRoomLoaded();

        /**
         * Loading is over: the first frame shows, or there is no video.
         */
        void onLoadingFinished();

        /**
         * Network quality of uid (0 is this device): tx and rx quality, 1 excellent and 2 good.
         */
        void onNetworkQuality(int uid, int txQuality, int rxQuality);
    }
}
