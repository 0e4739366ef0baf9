/*
 * Checks the catch-records screen against the stub server. A second user, winner, wins in room 119
 * while the logged-in viewer reads the records, first page by page and then by replaying one win
 * as a video.
 */
package cn.galtadex.cupid.android;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.galtadex.cupid.android.common.control.GaltadexRecyclerView;
import cn.galtadex.cupid.android.module.live.activity.CatchRecordsActivity;
import cn.galtadex.cupid.android.module.live.activity.LiveRoomActivity;
import cn.galtadex.cupid.android.module.live.activity.PlayVideoActivity;
import cn.galtadex.cupid.android.module.live.data.RoomSummary;

import com.shuyu.gsyvideoplayer.video.NormalGSYVideoPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Catch records, and replay a catch video. The wins come from another user playing room 119. */
@RunWith(RobolectricTestRunner.class)
public class CatchRecordsTest {
    private Host host;
    private Player winner;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        host.login("viewer");
        // A separate Player, so the records show someone other than the logged-in viewer.
        winner = new Player(host, "winner");
    }

    @After
    public void tearDown() throws Exception {
        winner.close();
        host.close();
    }

    @Test
    public void catchRecordsPageByPage() throws Exception {
        host.server.setCoins(winner.uid, 1000);
        // 21 wins are one more than the 20 rows of the first page, so exactly one row is left for
        // the second page.
        for (int i = 0; i < 21; i++) {
            winner.win(host, "119");
        }
        RoomSummary tile = new RoomSummary();
        tile.roomId = "119";
        // The room screen is opened with a RoomSummary that holds only the roomId, under the
        // roomItem extra.
        LiveRoomActivity room = host.open(LiveRoomActivity.class, new Intent().putExtra("roomItem", tile));
        room.findViewById(R.id.btn_catch_records).performClick();
        CatchRecordsActivity records = host.follow(CatchRecordsActivity.class);
        RecyclerView list = ((GaltadexRecyclerView) records.findViewById(R.id.recycler_view)).getRecyclerView();
        Host.waitFor("the first page", () -> list.getChildCount() > 0);
        List<String> first = Host.texts(list.getChildAt(0));
        assertEquals(winner.nick, first.get(0));
        // The second text is the time of the win in a yyyy-MM-dd HH:mm shape, and first.get(1)
        // also serves as the failure message.
        assertTrue(first.get(1), first.get(1).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.iv_video).getVisibility());
        assertEquals(21, list.getAdapter().getItemCount()); // 20 rows and the footer

        // Position 20 is the footer after the 20 rows; reaching it asks for page 2, whose one row
        // brings the count to 22.
        list.scrollToPosition(20);
        Host.waitFor("the second page", () -> list.getAdapter().getItemCount() == 22);
        // Position 21 is the footer again, after the extra row; with no more records it shows the
        // end-of-list text.
        list.scrollToPosition(21);
        Host.advance(100);
        assertTrue(Host.texts(records.getWindow().getDecorView()).contains("没有更多了"));
    }

    @Test
    public void replayCatchVideo() throws Exception {
        // win returns the game id, which names the video file checked below.
        String gameId = winner.win(host, "119");
        CatchRecordsActivity records = host.open(CatchRecordsActivity.class, new Intent().putExtra("roomId", "119"));
        RecyclerView list = ((GaltadexRecyclerView) records.findViewById(R.id.recycler_view)).getRecyclerView();
        // More than one child means both the record row and the footer are laid out.
        Host.waitFor("the record", () -> list.getChildCount() > 1);
        list.getChildAt(0).performClick();
        PlayVideoActivity video = host.follow(PlayVideoActivity.class);

        NormalGSYVideoPlayer player = (NormalGSYVideoPlayer) video.findViewById(R.id.video_container);
        assertEquals(host.server.baseUrl() + "/video/game/" + gameId + ".mp4", player.getUrl());
        assertEquals(NormalGSYVideoPlayer.State.PLAYING, player.getState());
        // The player is shown without its own back and fullscreen buttons.
        assertEquals(View.GONE, player.getBackButton().getVisibility());
        assertEquals(View.GONE, player.getFullscreenButton().getVisibility());
        assertTrue(Host.texts(video.getWindow().getDecorView()).contains(winner.nick));
    }
}
