/*
 * Checks how PlayActivity reacts to the server on a logged-in socket. Before each test the video
 * manager is released and a fresh Host logs in as "play-rules"; afterwards the socket is
 * disconnected and the video released. open connects the socket and starts the game screen with a
 * RoomBaseInfo, and play additionally waits until the activity's private gameStarted flag is true.
 * Game state messages are injected by calling SocketManager's private onMessage with a cmd 7
 * envelope, and gameId and gameStarted are read by reflection. The server supplies the prize spot,
 * the coin balance and the start refusals.
 */
package cn.galtadex.cupid.android;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import cn.galtadex.cupid.android.common.LiveVideoManager;
import cn.galtadex.cupid.android.common.ServerConfig;
import cn.galtadex.cupid.android.common.socket.SocketManager;
import cn.galtadex.cupid.android.module.common.activity.WebDetailActivity;
import cn.galtadex.cupid.android.module.live.activity.LiveRoomActivity;
import cn.galtadex.cupid.android.module.live.data.RoomBaseInfo;
import cn.galtadex.cupid.android.module.play.activity.PlayActivity;
import cn.galtadex.cupid.android.module.play.gameover.GameOverDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The rules PlayActivity plays by: game state messages, the move keys of the side camera, the start errors. */
@RunWith(RobolectricTestRunner.class)
public class PlayRulesTest {
    /**
     * The room every test plays; startErrors uses room 999 for the generic failed start.
     */
    private static final String ROOM = "102";

    private Host host;
    private String uid;

    @Before
    public void setUp() throws Exception {
        LiveVideoManager.getInstance().release(); // a room another test left
        host = new Host();
        // The uid is kept for setCoins in startErrors.
        uid = host.login("play-rules");
    }

    @After
    public void tearDown() throws Exception {
        SocketManager.getInstance().disconnect();
        LiveVideoManager.getInstance().release();
        host.close();
    }

    /**
     * start:1 stops the 15 s start timeout; a message for another game is ignored; a single over+win message is a
     * win; a win before over gives the win dialog whatever over carries.
     */
    @Test
    public void stateMessages() throws Exception {
        final PlayActivity play = play(ROOM);
        // Advancing the full 15 s shows no dialog, because the start message already stopped the
        // start timeout.
        Host.advance(15000);
        assertNull(ShadowDialog.getLatestDialog());

        // A message with another gameId changes nothing, even though it carries start, over and
        // win.
        push("{\"gameId\":\"G-other\",\"start\":1,\"over\":1,\"win\":1}");
        assertEquals(View.GONE, play.findViewById(R.id.tv_gamefailed).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());

        // The running game's id is read from the activity so that the next message matches it.
        final String first = gameId(play);
        // start, over and win together in one message end the round as a win: no failure text, and
        // a GameOverDialog.
        push("{\"gameId\":\"" + first + "\",\"start\":1,\"over\":1,\"win\":1}");
        assertEquals(View.GONE, play.findViewById(R.id.tv_gamefailed).getVisibility());
        Dialog won = ShadowDialog.getLatestDialog();
        assertTrue(won instanceof GameOverDialog);

        // No live room under this screen: the round's end closed the socket; "再玩一局" connects anew.
        Host.waitFor("the socket to close", () -> SocketManager.getInstance().isDisconnected());
        won.findViewById(R.id.btn_right).performClick();
        // The next game must carry a new id, so the wait compares against first as well as waiting
        // for its start.
        Host.waitFor("the next game", () -> started(play) && !first.equals(gameId(play)));
        // win without over shows nothing new, so the earlier dialog is still the latest.
        push("{\"gameId\":\"" + gameId(play) + "\",\"start\":1,\"over\":0,\"win\":1}");
        assertSame(won, ShadowDialog.getLatestDialog());
        // over arriving after the earlier win opens a new GameOverDialog even though this message
        // has win 0.
        push("{\"gameId\":\"" + gameId(play) + "\",\"start\":1,\"over\":1,\"win\":0}");
        assertTrue(ShadowDialog.getLatestDialog() instanceof GameOverDialog);
        assertNotSame(won, ShadowDialog.getLatestDialog());
    }

    /** With the side camera shown the keys turn: top moves left, right forward, bottom right, left backward. */
    @Test
    public void sideCameraTurnsTheKeys() throws Exception {
        // The room's two camera uids. The video must exist before the game screen can switch
        // cameras on it.
        LiveVideoManager.getInstance().setupRoom(ROOM, 10201, 10202);
        Host.waitFor("the video", () -> LiveVideoManager.getInstance().hasVideoView());
        PlayActivity play = play(ROOM);
        // Switching to the second camera is what turns the keys.
        play.findViewById(R.id.btn_camera).performClick();
        assertFalse(LiveVideoManager.getInstance().isFirstCameraShown());

        // prizeSpot gives the steps to the prize. With the side camera, bottom taps move right
        // spot[0] times and right taps move forward spot[1] times; for example {2, 3} gives 2
        // bottom taps, then 3 right taps.
        int[] spot = host.server.prizeSpot(ROOM);
        for (int i = 0; i < spot[0] + spot[1]; i++) {
            View side = play.findViewById(i < spot[0] ? R.id.bottom_s : R.id.right_s);
            long now = SystemClock.uptimeMillis();
            // Each tap is a down and an up at the same instant, a press of zero length.
            side.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
            side.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        }
        // Grabbing at the reached spot wins, so the win dialog follows.
        play.findViewById(R.id.btn_down).performClick();
        Host.waitFor("the win dialog", () -> ShadowDialog.getLatestDialog() instanceof GameOverDialog);
    }

    /** A start the server refuses: 1011 busy, 1013 no coins (back to the room, which opens 充值), any other code failed. */
    @Test
    public void startErrors() throws Exception {
        PlayActivity play = open("999");
        Host.waitFor("the failed start", () -> ShadowDialog.getLatestDialog() != null);
        Dialog failed = ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(failed.getWindow().getDecorView()).contains("启动失败，请稍候重试"));
        // The failure dialog's btn_right closes the game screen.
        failed.findViewById(R.id.btn_right).performClick();
        assertTrue(play.isFinishing());

        Player other = new Player(host, "play-rules-other");
        // Another player takes the room over the socket first, so this user's start is answered
        // busy.
        other.send(5, "roomId", ROOM); // another user plays the room
        play = open(ROOM);
        Host.waitFor("the busy answer", play::isFinishing);
        assertEquals("正在游戏中，请稍后重试", ShadowToast.getTextOfLatestToast());
        other.close();

        // With zero coins, the start is refused as no coins.
        host.server.setCoins(uid, 0);
        // The live room opened first is the one the game screen goes back to.
        host.open(LiveRoomActivity.class, new Intent().putExtra("roomId", ROOM)); // the room under the game screen
        play = open(ROOM);
        Host.waitFor("the no-coins answer", play::isFinishing);
        assertEquals("余币不足，请充值", ShadowToast.getTextOfLatestToast());
        Intent back = Host.nextStarted();
        assertEquals(LiveRoomActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("recharge", false));
        // CLEAR_TOP with SINGLE_TOP reuses the room already on the stack, which receives the
        // intent rather than a new room being started. The recharge extra then makes it open the
        // recharge page.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
        host.deliver(back);
        WebDetailActivity recharge = host.follow(WebDetailActivity.class);
        assertTrue(Host.texts(recharge.getWindow().getDecorView()).contains("充值"));
        assertEquals(ServerConfig.chargeUrl, recharge.getIntent().getStringExtra("url"));
    }

    /** Opens the game screen for the room on a logged-in socket, as the live room leaves it. */
    private PlayActivity open(String roomId) throws Exception {
        // The socket is connected here because no live room does it. Waiting for login keeps the
        // game start from going out before the socket is logged in.
        SocketManager.getInstance().connect();
        Host.waitFor("the socket", () -> SocketManager.getInstance().isLoggedIn());
        RoomBaseInfo room = new RoomBaseInfo();
        room.roomId = roomId;
        room.productName = "白色兔子";
        return host.open(PlayActivity.class, new Intent(Host.app(), PlayActivity.class).putExtra("roomData", room));
    }

    private PlayActivity play(String roomId) throws Exception {
        final PlayActivity play = open(roomId);
        Host.waitFor("the game", () -> started(play));
        return play;
    }

    /** A game state message (cmd 7) from the server, as the socket hands it over. */
    private static void push(String body) throws Exception {
        // onMessage is private, so reflection calls it with raw text: an envelope with cmd 7 and
        // seq 0, and the given JSON as body.
        Method onMessage = SocketManager.class.getDeclaredMethod("onMessage", String.class);
        onMessage.setAccessible(true);
        onMessage.invoke(SocketManager.getInstance(), "{\"header\":{\"cmd\":7,\"seq\":0},\"body\":" + body + "}");
    }

    private static String gameId(PlayActivity play) throws Exception {
        return (String) field(play, "gameId");
    }

    /** The server's start message for the game has arrived. */
    private static boolean started(PlayActivity play) throws Exception {
        return (Boolean) field(play, "gameStarted");
    }

    private static Object field(PlayActivity play, String name) throws Exception {
        // A missing or renamed field fails with NoSuchFieldException, failing the test.
        Field field = PlayActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(play);
    }
}
