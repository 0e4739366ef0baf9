/*
 * Robolectric tests that drive the app's socket and message classes and its comment dialog as they
 * run. The two socket tests share the SocketManager singleton and a Host that logs in an account
 * and moves the clock. Each of them disconnects or unregisters in finally, so the next test starts
 * with a closed socket. parsersDispatchByCmd builds one JSON message per cmd and hands it to every
 * parser. commentLengthRule types into the dialog's field through type.
 */
package cn.galtadex.cupid.android;

import android.app.Activity;
import android.widget.EditText;

import cn.galtadex.cupid.android.common.game.message.AuthResponse;
import cn.galtadex.cupid.android.common.game.message.GameMessageParser;
import cn.galtadex.cupid.android.common.game.message.GameResultResponse;
import cn.galtadex.cupid.android.common.game.message.HeartbeatRequest;
import cn.galtadex.cupid.android.common.game.message.HeartbeatResponse;
import cn.galtadex.cupid.android.common.game.message.RoomMessageAck;
import cn.galtadex.cupid.android.common.game.message.RoomMessageParser;
import cn.galtadex.cupid.android.common.game.message.RoomMessageResponse;
import cn.galtadex.cupid.android.common.game.message.RoomMessageSender;
import cn.galtadex.cupid.android.common.socket.MessageParser;
import cn.galtadex.cupid.android.common.socket.MessageRequest;
import cn.galtadex.cupid.android.common.socket.SocketManager;
import cn.galtadex.cupid.android.common.socket.StatusListener;
import cn.galtadex.cupid.android.common.socket.message.Message;
import cn.galtadex.cupid.android.module.live.dialog.CommentEditDialog;
import cn.galtadex.cupid.android.module.play.PlayResponseParser;
import cn.galtadex.cupid.android.module.play.message.AckResponse;
import cn.galtadex.cupid.android.module.play.message.GameIdResponse;
import cn.galtadex.cupid.android.module.play.message.GameOverResponse;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the room and play jobs rest on: reply matching and timeout, dispatch by cmd, the comment length. */
@RunWith(RobolectricTestRunner.class)
public class SocketRulesTest {

    /** A request is matched to its reply by seq and times out after 10 s; one that could not be sent takes nothing. */
    @Test
    public void requestTakesOnlyItsOwnReplyAndTimesOutAfter10s() throws Exception {
        Host host = new Host();
        try {
            host.login("rules");
            List<String> seen = new ArrayList<>();
            HeartbeatRequest unsent = new HeartbeatRequest();
            unsent.getHeader().seq = 0; // the seq of the server's broadcasts, such as the chat's below
            // Sent before connect(), so send() must report false. The later assertions never list
            // "unsent", so a request that could not be sent must not be left waiting. If it were,
            // the seq-0 broadcast that follows the chat would be handed to it, and it would time
            // out too.
            assertFalse(recorded(unsent, "unsent", seen).send());
            SocketManager.getInstance().connect();
            Host.waitFor("the socket login", () -> SocketManager.getInstance().isLoggedIn());
            HeartbeatRequest unanswered = new HeartbeatRequest();
            unanswered.getHeader().cmd = 3; // no command of the server: no reply comes
            assertTrue(recorded(unanswered, "unanswered", seen).send());
            // The chat's reply (another seq) passes the first request by and goes to its own.
            assertTrue(RoomMessageSender.sendRoomMessage("101", "hi", ok -> seen.add("chat " + ok)));
            Host.waitFor("the chat reply", () -> !seen.isEmpty());
            Thread.sleep(100); // and its broadcast
            // Advancing 9999 and then 1 puts the 10 s timeout exactly on the second step. Before
            // that step the list holds only the chat result, and after it the unanswered request's
            // timeout, so the timeout neither fires early nor late.
            Host.advance(9999);
            assertEquals(Arrays.asList("chat true"), seen);
            Host.advance(1);
            assertEquals(Arrays.asList("chat true", "unanswered timeout"), seen);
        } finally {
            // Disconnect and wait until closed so the singleton holds no socket for the next test;
            // host.close runs only after the socket is gone.
            SocketManager.getInstance().disconnect();
            Host.waitFor("the socket closed", () -> SocketManager.getInstance().isDisconnected());
            host.close();
        }
    }

    /** A request that writes what it takes, or its timeout, into seen under its name. */
    private static MessageRequest<Message> recorded(Message request, String name, List<String> seen) {
        return new MessageRequest<Message>(request) {
            @Override
            protected void onResponse(Message res) {
                // The cmd is recorded so that a reply handed to the wrong request shows in the
                // failure which cmd it was.
                seen.add(name + " took cmd " + res.getHeader().cmd);
            }

            @Override
            protected void onTimeout() {
                seen.add(name + " timeout");
            }
        };
    }

    /** A disconnect while the socket still opens gives the attempt up: it ends and never opens. */
    @Test
    public void disconnectWhileOpening() throws Exception {
        Host host = new Host();
        List<Integer> statuses = new ArrayList<>();
        Object listener = new Object() {
            // The listener asks for statuses 1 and 4, but the test expects only 4, so an attempt
            // given up while opening must end without reporting 1.
            @StatusListener(statuses = {1, 4})
            void onStatus(int status) {
                statuses.add(status);
            }
        };
        try {
            host.login("opening");
            SocketManager.getInstance().registerHandler(listener);
            SocketManager.getInstance().connect();
            // Called right after connect() with no wait, so it lands while the socket is still
            // opening.
            SocketManager.getInstance().disconnect();
            // Waits for the first status of any kind; had 1 come first, the list could not equal
            // [4].
            Host.waitFor("the attempt's end", () -> !statuses.isEmpty());
            assertEquals(Collections.singletonList(4), statuses);
        } finally {
            // Unregistered so that the listener, which holds this test's list, gets no statuses
            // from later tests.
            SocketManager.getInstance().unregisterHandler(listener);
            host.close();
        }
    }

    /**
     * Every cmd from 0 to 11 goes, as the same JSON with seq 7, to each of the three parsers. Only
     * the owner named in owners may return a message, of the listed class and with seq 7 kept, and
     * every other parser must return null. For cmd 5, PlayResponseParser (index 1) gives a
     * GameIdResponse while the game and room parsers give null.
     */
    @Test
    public void parsersDispatchByCmd() {
        MessageParser[] parsers = {new GameMessageParser(), new PlayResponseParser(), new RoomMessageParser()};
        // cmd -> {parser index, class}; the cmds missing here (0, 2, 3, 11) are nobody's.
        Object[][] owners = {null, {0, AuthResponse.class}, null, null, {0, HeartbeatResponse.class},
                {1, GameIdResponse.class}, {1, AckResponse.class}, {1, GameOverResponse.class},
                {2, RoomMessageAck.class}, {2, RoomMessageResponse.class}, {2, GameResultResponse.class}, null};
        // owners has 12 entries, so cmd 11, the last null, is checked as nobody's.
        for (int cmd = 0; cmd < owners.length; cmd++) {
            for (int p = 0; p < parsers.length; p++) {
                Message message = parsers[p].parse(JsonParser.parseString(
                        "{\"header\":{\"cmd\":" + cmd + ",\"seq\":7},\"body\":{\"code\":0}}"));
                String what = "cmd " + cmd + " by " + parsers[p].getClass().getSimpleName();
                // owners[cmd][0] holds a boxed Integer, so equals(p) boxes p and compares values,
                // not identity.
                if (owners[cmd] != null && owners[cmd][0].equals(p)) {
                    assertEquals(what, owners[cmd][1], message.getClass());
                    assertEquals(what, 7, message.getHeader().seq);
                } else {
                    assertNull(what, message);
                }
            }
        }
    }

    @Test
    public void commentLengthRule() {
        // setup() runs the Activity through create, start and resume, so the dialog gets a live
        // Activity to inflate into.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText field = (EditText) new CommentEditDialog(activity, null).findViewById(R.id.et_content);
        // Typed one at a time: a wide char weighs 2, an ASCII char 1, up to 30.
        assertEquals(15, type(field, "中", 16).length());
        assertEquals(30, type(field, "a", 31).length());
        // Pasted at once: cut to 30 ASCII chars.
        field.setText("");
        // 36 chars in one append go past the limit at once; the expected text keeps the first 30
        // and drops "456789".
        field.append("abcdefghijklmnopqrstuvwxyz0123456789");
        assertEquals("abcdefghijklmnopqrstuvwxyz0123", field.getText().toString());
        // The input filter weighs 'é' 1 and lets it in; the text watcher weighs it 2 and trims it back to 15.
        assertEquals(15, type(field, "é", 16).length());
    }

    /** Clears the field, then types the text count times at the cursor; returns what the field holds. */
    private static String type(EditText field, String text, int count) {
        // Cleared first so each case starts from an empty field; append adds at the end, one
        // insert per call, so each piece meets the limit on its own.
        field.setText("");
        for (int i = 0; i < count; i++) {
            field.append(text);
        }
        return field.getText().toString();
    }
}
