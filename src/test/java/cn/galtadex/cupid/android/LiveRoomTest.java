/*
 * Drives LiveRoomActivity under Robolectric against the Host harness, logged in as "watcher"
 * before each test and closed after it. watchRoom walks one room's whole life: the first load,
 * switching between the two camera uids, socket broadcasts from a second Player, the 5 s
 * dynamic-data poll surviving a pause and resume, and leaving. productPictures and sendComment
 * reach a room through openRoom, which starts it from a RoomSummary tile rather than a bare
 * roomId. The static helpers read what the screen shows: a TextView's text, the danmaku texts and,
 * through RtcEngine's private remoteCanvases map, the camera uid the video view renders.
 */
package cn.galtadex.cupid.android;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.galtadex.cupid.android.common.LiveEngineManager;
import cn.galtadex.cupid.android.common.LiveVideoManager;
import cn.galtadex.cupid.android.common.control.AgoraVideoView;
import cn.galtadex.cupid.android.common.socket.SocketManager;
import cn.galtadex.cupid.android.module.live.activity.LiveRoomActivity;
import cn.galtadex.cupid.android.module.live.data.RoomSummary;
import cn.galtadex.cupid.android.module.live.dialog.CommentEditDialog;
import cn.galtadex.cupid.android.module.live.dialog.ProductInfoDialog;


import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.ui.widget.DanmakuView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Watch a room, the product pictures, and send a room comment. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest {
    /**
     * Created anew for each test in setUp; its server's call counts are what the poll checks read.
     */
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        host.login("watcher");
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void watchRoom() throws Exception {
        Player other = new Player(host, "other");
        ActivityController<LiveRoomActivity> controller = Robolectric.buildActivity(LiveRoomActivity.class,
                new Intent().putExtra("roomId", "101")).setup();
        LiveRoomActivity room = controller.get();
        // All three conditions are waited for together because they arrive independently: the
        // count text from the room's data load, a rendered camera, and the socket login. Asserting
        // before all three hold would race.
        Host.waitFor("the room", () -> text(room, R.id.tv_catch_count).equals("已被抓获0次")
                && shownUid(room) != 0 && SocketManager.getInstance().isLoggedIn());
        assertEquals("棕色小熊", text(room, R.id.tv_product_name));
        assertTrue(Host.texts(room.findViewById(R.id.member_view)).contains("1人"));
        // 10101 and 10102 are the room's two camera uids. The click moves the shown renderer from
        // the first to the second, and shownUid reads that back.
        assertEquals(10101, shownUid(room));
        room.findViewById(R.id.btn_switch_camera).performClick();
        assertEquals(10102, shownUid(room));

        // Another user comes in, chats and wins: the broadcasts arrive over the socket, the counts by polling.
        other.post("cupid/room/joinRoom", "roomId", "101");
        // The chat line reaches the room over the socket and shows up as a danmaku, not through
        // polling.
        other.send(8, "roomId", "101", "content", "大家好");
        other.win(host, "101");
        Host.waitFor("the chat line and the win notice", () -> danmakus(room).contains("大家好")
                && text(room, R.id.tv_notify).equals(other.nick + " 抓中了 棕色小熊"));
        assertEquals(View.VISIBLE, room.findViewById(R.id.tv_notify).getVisibility());
        // The catch and member counts change only on the next poll, so one full 5 s period is
        // advanced before waiting for 1 and 2.
        Host.advance(5000);
        Host.waitFor("the polled counts", () -> text(room, R.id.tv_catch_count).equals("已被抓获1次"));
        assertTrue(Host.texts(room.findViewById(R.id.member_view)).contains("2人"));

        // Paused and resumed while a poll's answer is on its way: still one poll each 5 s.
        String poll = "/cupid/room/dynamicData";
        // Baseline taken after the earlier polls; only calls from here on are counted.
        int polls = host.server.calls(poll);
        Host.advance(5000);
        // The pause comes right after this poll fires, while its answer is still on the way. A
        // resume that started a second poll loop would make the count jump by more than one per
        // period.
        controller.pause().resume();
        Host.waitFor("the poll", () -> host.server.calls(poll) == polls + 1);
        // The real-time sleep gives any stray extra poll time to reach the server before the next
        // step.
        Thread.sleep(100);
        Host.advance(5000);
        Host.waitFor("the next poll", () -> host.server.calls(poll) >= polls + 2);
        Thread.sleep(100);
        // Exactly two, not at least two: one poll per period after the pause and resume.
        assertEquals(polls + 2, host.server.calls(poll));

        // Tearing the activity down must disconnect the socket, make the server drop the watcher
        // (memberCount back to 1, the other player only) and release the shared video view.
        controller.pause().stop().destroy();
        Host.waitFor("leaving", () -> SocketManager.getInstance().isDisconnected()
                && other.get("cupid/room/dynamicData?roomId=101&signKey=").get("memberCount").getAsInt() == 1);
        assertFalse(LiveVideoManager.getInstance().hasVideoView());
        other.close();
    }

    @Test
    public void productPictures() throws Exception {
        LiveRoomActivity room = openRoom();
        room.findViewById(R.id.view_product).performClick();
        // The pictures load asynchronously, so the wait checks both that the latest dialog is the
        // product dialog and that its list already holds two children.
        Host.waitFor("the pictures", () -> ShadowDialog.getLatestDialog() instanceof ProductInfoDialog
                && ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rlv_container)).getChildCount() == 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_dismiss).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sendComment() throws Exception {
        LiveRoomActivity room = openRoom();
        room.findViewById(R.id.btn_comment).performClick();
        CommentEditDialog dialog = (CommentEditDialog) ShadowDialog.getLatestDialog();
        EditText field = (EditText) dialog.findViewById(R.id.et_content);

        // Whitespace-only text counts as empty: send must neither replace the dialog nor clear the
        // field.
        field.setText("   ");
        dialog.findViewById(R.id.tv_send).performClick();
        assertSame("an empty comment is not sent", dialog, ShadowDialog.getLatestDialog());
        assertEquals("   ", field.getText().toString());

        field.setText("好可爱");
        dialog.findViewById(R.id.tv_send).performClick();
        // A real comment shows up as a danmaku, and the field is cleared, only after the send goes
        // through, hence the wait on both.
        Host.waitFor("the comment on the screen", () -> danmakus(room).contains("好可爱")
                && field.getText().length() == 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog
    }

    /** Opens room 102 from a tile of the room grid and waits until it is logged in on the socket. */
    private LiveRoomActivity openRoom() throws Exception {
        // The tile carries only id, product name and coin cost. The room still loads its own
        // counts, which the catch-count prefix in the wait below detects.
        RoomSummary tile = new RoomSummary();
        tile.roomId = "102";
        tile.productName = "白色兔子";
        tile.unitCoin = 10;
        LiveRoomActivity room = host.open(LiveRoomActivity.class, new Intent().putExtra("roomItem", tile));
        Host.waitFor("the room", () -> SocketManager.getInstance().isLoggedIn()
                && text(room, R.id.tv_catch_count).startsWith("已被抓获"));
        return room;
    }

    static String text(LiveRoomActivity room, int id) {
        // Casts to TextView, so only ids of text views may be passed.
        return ((TextView) room.findViewById(id)).getText().toString();
    }

    static List<String> danmakus(LiveRoomActivity room) {
        List<String> texts = new ArrayList<>();
        // Collects the text of every item the danmaku view holds, in getItems() order; callers
        // only test membership.
        for (BaseDanmaku item : ((DanmakuView) room.findViewById(R.id.dv_barrage)).getDanmakus().getItems()) {
            texts.add(item.text.toString());
        }
        return texts;
    }

    /** The camera uid whose renderer the room's video view shows, 0 for none. */
    @SuppressWarnings("unchecked")
    private static int shownUid(LiveRoomActivity room) throws Exception {
        ViewGroup container = (ViewGroup) room.findViewById(R.id.video_view_container);
        // No video view attached yet means no camera is shown.
        if (container.getChildCount() == 0) {
            return 0;
        }
        // The renderer lives in the AgoraVideoView's own video_container; its first child, if any,
        // is what is on screen.
        ViewGroup video = (ViewGroup) ((AgoraVideoView) container.getChildAt(0)).findViewById(R.id.video_container);
        View shown = video.getChildCount() > 0 ? video.getChildAt(0) : null;
        // RtcEngine keeps each remote uid's canvas in a private map. Reflection reads it because
        // the screen holds only the canvas view, not the uid.
        Field canvases = RtcEngine.class.getDeclaredField("remoteCanvases");
        canvases.setAccessible(true);
        RtcEngine engine = LiveEngineManager.getInstance().getRtcEngine();
        for (VideoCanvas canvas : ((Map<Integer, VideoCanvas>) canvases.get(engine)).values()) {
            // Matches by identity: the uid whose canvas view is this very SurfaceView. A
            // non-SurfaceView child, or no match, gives 0.
            if (shown instanceof SurfaceView && canvas.view == shown) {
                return canvas.uid;
            }
        }
        return 0;
    }
}
