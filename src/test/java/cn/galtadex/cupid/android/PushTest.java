/*
 * Tests push registration, alias binding and message routing over the Getui, Xiaomi and Huawei
 * channels. PushChannelManager is a singleton whose vendor field the tests set directly to pick a
 * channel. For that reason tearDown unregisters every vendor and clears sticky EventBus events
 * before the next test. Binding is seen through the bindalias_status preference and the server's
 * pushAliases list. Its entries are a channel number and an id: 2 with the device id after the
 * Getui start, 3 for Xiaomi, and 4 with the Huawei push token. Started screens are read one at a
 * time from Host.nextStarted, which the helpers drain or wait on.
 */
package cn.galtadex.cupid.android;

import android.content.Intent;
import android.content.SharedPreferences;

import cn.galtadex.cupid.android.common.model.ResponseBox;
import cn.galtadex.cupid.android.common.push.GetuiIntentService;
import cn.galtadex.cupid.android.common.push.PushChannelManager;
import cn.galtadex.cupid.android.common.push.PushChannelManager.PushVendor;
import cn.galtadex.cupid.android.module.account.AccountManager;
import cn.galtadex.cupid.android.module.account.activity.LoginActivity;
import cn.galtadex.cupid.android.module.common.activity.LauncherActivity;
import cn.galtadex.cupid.android.module.common.activity.WebDetailActivity;
import cn.galtadex.cupid.android.module.live.activity.LiveRoomActivity;
import cn.galtadex.cupid.android.module.live.activity.LiveRoomListActivity;
import cn.galtadex.cupid.android.utils.DeviceIdUtil;

import com.huawei.hms.support.api.push.HuaweiPush;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.BindAliasCmdMessage;
import com.igexin.sdk.message.UnBindAliasCmdMessage;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Register push and bind the alias, receive a push and open its target, and the rules they
 * rest on: PushChannelManager's pass-through routing and the alias status flow.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Made in the constructor; JUnit builds a new instance for each test, so each test gets its
     * own Host.
     */
    private final Host host;
    private final PushChannelManager push = PushChannelManager.getInstance();

    public PushTest() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() throws Exception {
        // Each vendor in turn, so whatever channel a test registered is undone no matter which
        // vendor it left set.
        for (PushVendor vendor : new PushVendor[] {PushVendor.XiaoMi, PushVendor.HuaWei, PushVendor.Other}) {
            push.vendor = vendor;
            push.unregisterPush();
        }
        // The Huawei case leaves a sticky ResponseBox, which would otherwise reach the next test.
        EventBus.getDefault().removeAllStickyEvents();
        host.close();
    }

    /** The app's start registers Getui; the alias binds to the device, and on login to the user. */
    @Test
    public void registerPushBindsAliasToDeviceThenUser() throws Exception {
        String imei = DeviceIdUtil.getDeviceId();
        host.open(LauncherActivity.class, new Intent(Intent.ACTION_MAIN));
        // The wait is for "2", which bindStatusFlow shows is written only once the server has the
        // alias.
        Host.waitFor("bound to the device", () -> "2".equals(App.getString("bindalias_status", "")));
        assertEquals(Collections.singletonList("2:" + imei), host.server.pushAliases(imei));

        // WeChat's answer has set the login params (WXEntryActivity); LoginActivity logs in on resume.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        login.get().loginParams = Collections.singletonMap("code", "push-user");
        login.pause().resume();
        // The account id is empty until login completes; the same 2:imei entry must then also be
        // listed under the user id.
        Host.waitFor("bound to the user", () -> !AccountManager.getAccountId().isEmpty()
                && host.server.pushAliases(AccountManager.getAccountId()).contains("2:" + imei));
        login.pause().stop().destroy();
    }

    /** A logged-in user's pushed message, delivered by Getui, opens the room it names. */
    @Test
    public void pushedMessageOpensItsTarget() throws Exception {
        host.login("push-user");
        host.open(LauncherActivity.class, new Intent(Intent.ACTION_MAIN));
        // Drops what the launcher started, so waitStarted sees only the push's screen.
        drainStarted();
        assertTrue(PushManager.deliverMessage("{\"action\":\"page\",\"target\":\"roomPage?roomId=101\"}".getBytes("UTF-8")));
        Intent room = waitStarted();
        assertEquals(LiveRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("101", room.getStringExtra("roomId"));
        // A room push uses NEW_TASK with CLEAR_TOP, unlike the room list's CLEAR_TASK in
        // passThroughRouting.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, room.getFlags());
    }

    /** Xiaomi and Huawei (the vendor field as detection would set it): registration, binding, opening. */
    @Test
    public void xiaomiAndHuaweiChannels() throws Exception {
        String imei = DeviceIdUtil.getDeviceId();
        host.login("push-user");
        String uid = AccountManager.getAccountId();
        // Set before initServices, so the app registers with Xiaomi and the alias is prefixed 3.
        push.vendor = PushVendor.XiaoMi;
        Host.app().initServices();
        Host.waitFor("Xiaomi alias", () -> host.server.pushAliases(uid).contains("3:" + imei));
        assertTrue(MiPushClient.deliverNotification(Host.app(), "{\"action\":\"page\",\"target\":\"roomListPage\"}", true));
        Intent list = waitStarted();
        assertEquals(LiveRoomListActivity.class.getName(), list.getComponent().getClassName());

        push.vendor = PushVendor.HuaWei;
        push.registerPush();
        // Huawei's alias uses the saved push_token rather than the device id; the wait first needs
        // that token to be non-empty.
        Host.waitFor("Huawei alias", () -> !App.getString("push_token", "").isEmpty()
                && host.server.pushAliases(uid).contains("4:" + App.getString("push_token", "")));
        // No screen alive: the room waits as a sticky event for LiveRoomListActivity.
        assertTrue(HuaweiPush.openNotification(Host.app(), "[{\"action\":\"page\"},{\"target\":\"roomPage?roomId=102\"}]", 7));
        // The route ends in an event rather than a started screen: code 2 with the room id, taken
        // from the target in the array's second element.
        Host.waitFor("sticky room", () -> EventBus.getDefault().getStickyEvent(ResponseBox.class) != null);
        ResponseBox box = EventBus.getDefault().getStickyEvent(ResponseBox.class);
        assertEquals(Arrays.asList(2, "102"), Arrays.asList(box.getCode(), box.getData()));
        assertNull(Host.nextStarted());
    }

    /** handlePassThrough: the targets, an unknown action, a malformed message, and nothing when logged out. */
    @Test
    public void passThroughRouting() throws Exception {
        // Logged out, even a valid message starts nothing.
        push.handlePassThrough("{\"action\":\"page\",\"target\":\"roomListPage\"}");
        assertNull("logged out", Host.nextStarted());

        host.login("push-user");
        push.handlePassThrough("{\"action\":\"page\",\"target\":\"roomListPage\"}");
        Intent list = Host.nextStarted();
        assertEquals(LiveRoomListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, list.getFlags());

        push.handlePassThrough("{\"action\":\"url\",\"target\":\"http://127.0.0.1/h5/dolls.html\"}");
        Intent web = Host.nextStarted();
        assertEquals(WebDetailActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/h5/dolls.html", web.getStringExtra("url"));

        // An unknown action, a missing action and text that is not JSON all start nothing and
        // throw nothing.
        push.handlePassThrough("{\"action\":\"share\",\"target\":\"roomListPage\"}");
        push.handlePassThrough("{\"target\":\"roomListPage\"}");
        push.handlePassThrough("not json");
        assertNull("unknown or malformed", Host.nextStarted());
    }

    /** bindalias_status: a failed bind leaves "", a bound alias is "1" until the server has it ("2"); unbinding clears it. */
    @Test
    public void bindStatusFlow() throws Exception {
        String imei = DeviceIdUtil.getDeviceId();
        final List<String> statuses = new ArrayList<>();
        // Records every value written to bindalias_status, in order, in the preferences file named
        // cupid.
        SharedPreferences.OnSharedPreferenceChangeListener record = (prefs, key) -> {
            if ("bindalias_status".equals(key)) {
                statuses.add(prefs.getString(key, null));
            }
        };
        Host.app().getSharedPreferences("cupid", 0).registerOnSharedPreferenceChangeListener(record);
        GetuiIntentService service = new GetuiIntentService();
        // This failing result writes no status at all.
        service.onReceiveCommandResult(Host.app(), new BindAliasCmdMessage("1", "30001"));
        assertEquals(Collections.emptyList(), statuses);
        // A result of 0 writes "1" at once; "2" comes only after the server call, hence the wait
        // below.
        service.onReceiveCommandResult(Host.app(), new BindAliasCmdMessage("2", "0"));
        assertEquals(Collections.singletonList("1"), statuses);
        Host.waitFor("server bound", () -> statuses.size() == 2);
        assertEquals(Arrays.asList("1", "2"), statuses);
        assertEquals(Collections.singletonList("2:" + imei), host.server.pushAliases(imei));
        // Unbinding writes the empty string, after which a bind would start from "" again.
        service.onReceiveCommandResult(Host.app(), new UnBindAliasCmdMessage("3", "0"));
        assertEquals(Arrays.asList("1", "2", ""), statuses);
    }

    /**
     * Empties the queue of started intents; nextStarted consumes one each call and returns null
     * when none is left.
     */
    private static void drainStarted() {
        while (Host.nextStarted() != null) {
            // the launcher's own starts
        }
    }

    private static Intent waitStarted() throws Exception {
        // A one-element array lets the lambda keep the intent it polled, since each poll consumes
        // it.
        final Intent[] started = new Intent[1];
        Host.waitFor("a screen to start", () -> (started[0] = Host.nextStarted()) != null);
        return started[0];
    }
}
