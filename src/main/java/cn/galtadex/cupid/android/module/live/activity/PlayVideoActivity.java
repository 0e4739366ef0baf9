/*
 * Plays one game video under a title bar: onCreate reads a PlayerInfo from the "data" extra,
 * titles the screen with its nickName and starts its gameVideoUrl, and the lifecycle methods
 * pause, resume and release the player along with the activity.
 */
package cn.galtadex.cupid.android.module.live.activity;

import android.os.Bundle;
import android.view.View;

import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.common.base.BaseTitleActivity;
import cn.galtadex.cupid.android.common.inject.BindView;
import cn.galtadex.cupid.android.common.inject.ViewInjector;
import cn.galtadex.cupid.android.module.live.data.PlayerInfo;

import com.shuyu.gsyvideoplayer.video.NormalGSYVideoPlayer;

@BindView(R.layout.activity_playvideo)
public class PlayVideoActivity extends BaseTitleActivity {
    @BindView(R.id.video_container)
    NormalGSYVideoPlayer videoPlayer;

    private PlayerInfo videoInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ViewInjector.inject(this));

        // The extra must be present, since its fields are read with no null check.
        videoInfo = (PlayerInfo) getIntent().getSerializableExtra("data");
        setTitle(videoInfo.nickName);

        // The player's own back and fullscreen buttons are hidden.
        videoPlayer.getBackButton().setVisibility(View.GONE);
        videoPlayer.getFullscreenButton().setVisibility(View.GONE);
        videoPlayer.setUp(videoInfo.gameVideoUrl, false, "");
        videoPlayer.startPlayLogic();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released after super.onDestroy, so it is not reused afterwards.
        videoPlayer.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoPlayer.onVideoPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoPlayer.onVideoResume();
    }
}
