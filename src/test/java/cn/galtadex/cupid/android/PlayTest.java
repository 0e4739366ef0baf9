/*
 * Drives the claw game end to end under Robolectric: each test logs a Host in, opens the live room
 * for room 101 and starts a game through startPlay, then wins, loses, appeals, leaves or shares.
 * startPlay and win form the shared path. The start button is tapped only once the room has its
 * video view and a logged-in socket. win counts its claw taps from host.server.prizeSpot. gameId
 * reads PlayActivity's private reportGameId by reflection, so every test depends on that field
 * name. LiveVideoManager and SocketManager are singletons, so setUp and tearDown release and
 * disconnect them around each test.
 */
package cn.galtadex.cupid.android;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.galtadex.cupid.android.common.LiveVideoManager;
import cn.galtadex.cupid.android.common.socket.SocketManager;
import cn.galtadex.cupid.android.dollunion.wxapi.WXEntryActivity;
import cn.galtadex.cupid.android.module.live.activity.LiveRoomActivity;
import cn.galtadex.cupid.android.module.play.activity.PlayActivity;
import cn.galtadex.cupid.android.module.play.gameover.GameOverDialog;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Play, appeal a game, and share a win to WeChat: from the live room against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {
    /**
     * Room id passed as the roomId extra and used in every server query here.
     */
    private static final String ROOM = "101";

    private Host host;

    @Before
    public void setUp() throws Exception {
        // Done before login so that startPlay's hasVideoView wait cannot pass on a video view
        // still held from an earlier test.
        LiveVideoManager.getInstance().release(); // a room another test left
        host = new Host();
        host.login("play-test");
    }

    @After
    public void tearDown() throws Exception {
        // The singletons outlive this test instance, so the socket and video are dropped here or
        // the next test's waits could pass on this test's state.
        SocketManager.getInstance().disconnect();
        LiveVideoManager.getInstance().release();
        host.close();
    }

    /**
     * A catch over the prize spot wins; "再玩一局" starts a new game, where a catch off the spot loses;
     * the "again" countdown then runs out and the screen leaves.
     */
    @Test
    public void playWinReplayLoseLeave() throws Exception {
        final PlayActivity play = startPlay();
        // win returns the latest dialog once it is a GameOverDialog; its texts must name the
        // caught prize.
        Dialog dialog = win(play);
        assertTrue(Host.texts(dialog.getWindow().getDecorView()).contains("棕色小熊"));
        // Kept before the replay click because reportGameId changes only when the next game
        // starts, which is what the wait below compares against.
        final String won = gameId(play);
        // btn_right on the win dialog starts another game; the gameId changing proves the server
        // began it.
        dialog.findViewById(R.id.btn_right).performClick();
        Host.waitFor("a new game", () -> !won.equals(gameId(play)));

        // No claw moves this time, so the catch lands off the prize spot and the game is lost.
        play.findViewById(R.id.btn_down).performClick();
        Host.waitFor("the lost state", () -> play.findViewById(R.id.tv_gamefailed).getVisibility() == View.VISIBLE);
        // The latest dialog is still the win dialog, so a loss shows no dialog, only
        // tv_gamefailed.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        TextView again = play.findViewById(R.id.tv_again_time);
        // The countdown drops one per second of clock: (8s), then (5s) after 3000 ms, and 5000 ms
        // more reach zero, which finishes the screen.
        assertEquals("(8s)", again.getText().toString());
        Host.advance(3000);
        assertEquals("(5s)", again.getText().toString());
        Host.advance(5000);
        assertTrue(play.isFinishing());
    }

    /**
     * The title's "申诉" offers the reasons; the one picked is filed for the game. Then leaving the
     * running game (the back key and "确认离开") finishes it on the server.
     */
    @Test
    public void appealThenLeave() throws Exception {
        PlayActivity play = startPlay();
        // The title's right button opens the reason selector; the 100 ms advance lets it show.
        play.findViewById(R.id.tv_page_right_btn).performClick();
        Host.advance(100);
        Dialog selector = ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(selector.getWindow().getDecorView()).contains("娃娃出货未识别"));
        ((ListView) selector.findViewById(R.id.lv_numbers)).performItemClick(null, 1, 1);
        // Lets the appeal request go out before waiting for its toast; the server must then hold
        // exactly the reason at position 1.
        Host.advance(1000);
        Host.waitFor("the appeal", () -> "申诉成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Collections.singletonList("娃娃出货未识别"), host.server.appeals(gameId(play)));

        // The game must be running on the server first, so the final wait shows that leaving ended
        // it.
        assertTrue(host.server.playing(ROOM));
        play.onBackPressed();
        Dialog leave = ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(leave.getWindow().getDecorView()).contains("确认离开"));
        // btn_right on the leave dialog confirms; the screen finishes at once, while the server's
        // finish arrives later.
        leave.findViewById(R.id.btn_right).performClick();
        assertTrue(play.isFinishing());
        Host.waitFor("the game to finish on the server", () -> !host.server.playing(ROOM));
    }

    /** The win dialog's share sends WeChat a webpage of the win; WeChat's answer shows share_success. */
    @Test
    public void shareWin() throws Exception {
        // Installed before the share, since without WeChat a share link only toasts a request to
        // install it, as ShareAndInviteTest shows.
        Host.installWeChat();

        final PlayActivity play = startPlay();
        // btn_left on the win dialog shares the win.
        win(play).findViewById(R.id.btn_left).performClick();
        Intent toWechat = Host.toWeChat();
        // Rebuilds the SDK request from the extras of the intent sent to WeChat, so its title,
        // webpage url and scene can be checked.
        SendMessageToWX.Req req = new SendMessageToWX.Req(toWechat.getExtras());
        assertTrue(req.message.title, req.message.title.endsWith("抓中了 棕色小熊"));
        assertEquals(host.server.baseUrl() + "/h5/share.html?gameId=" + gameId(play),
                ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        // Sharing also closes the game screen.
        Host.waitFor("the game screen to close", play::isFinishing);

        // WeChat answers the app's entry activity.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        // errCode 0 with the request's own transaction makes this a successful answer;
        // answerFromWeChat delivers it to the app's WXEntryActivity, which shows share_success.
        resp.errCode = 0;
        resp.transaction = req.transaction;
        assertTrue(host.answerFromWeChat(toWechat, ".wxapi.WXEntryActivity", resp) instanceof WXEntryActivity);
        assertEquals(Host.app().getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
    }

    /** Opens the room, waits for it and the socket, taps start and opens the game screen it asks for. */
    private PlayActivity startPlay() throws Exception {
        LiveRoomActivity room = host.open(LiveRoomActivity.class,
                new Intent(Host.app(), LiveRoomActivity.class).putExtra("roomId", ROOM));
        // The start tap is made only after both the video view and the socket login are ready.
        Host.waitFor("the room", () -> LiveVideoManager.getInstance().hasVideoView()
                && SocketManager.getInstance().isLoggedIn());
        View video = ((ViewGroup) room.findViewById(R.id.video_view_container)).getChildAt(0);
        assertNotNull(video);
        room.findViewById(R.id.btn_start).performClick();
        Host.waitFor("the game screen", () -> shadowOf(Host.app()).peekNextStartedActivity() != null);
        // The started PlayActivity is taken over the room's video view, which the next line checks
        // is the same view object.
        final PlayActivity play = host.follow(PlayActivity.class);
        assertSame(video, ((ViewGroup) play.findViewById(R.id.video_view_container)).getChildAt(0)); // the room's video
        // reportGameId stays null until the server has started the game.
        Host.waitFor("the game", () -> gameId(play) != null);
        return play;
    }

    /** Steers the claw over the room's prize spot and catches; returns the win dialog. */
    private Dialog win(PlayActivity play) throws Exception {
        // prizeSpot gives two counts: the first spot[0] taps go to right_s and the rest to top_s,
        // so a spot of {2, 3} makes 5 taps, 2 right then 3 top.
        int[] spot = host.server.prizeSpot(ROOM);
        for (int i = 0; i < spot[0] + spot[1]; i++) {
            View side = play.findViewById(i < spot[0] ? R.id.right_s : R.id.top_s);
            long now = SystemClock.uptimeMillis();
            // Each tap is a down and an up at the same instant at point (1, 1).
            side.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
            side.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        }
        play.findViewById(R.id.btn_down).performClick();
        Host.waitFor("the win dialog", () -> ShadowDialog.getLatestDialog() instanceof GameOverDialog);
        return ShadowDialog.getLatestDialog();
    }

    /** The game the screen plays or last played (it keeps it for the appeal). */
    private static String gameId(PlayActivity play) throws Exception {
        // getDeclaredField throws NoSuchFieldException if reportGameId is renamed; setAccessible
        // is needed because the field is not public.
        Field field = PlayActivity.class.getDeclaredField("reportGameId");
        field.setAccessible(true);
        return (String) field.get(play);
    }
}
