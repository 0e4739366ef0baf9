/*
 * Drives whole screens through Host: launch with its update dialog, a forced update, the prompt
 * after connectivity returns, a WeChat login round trip, and logout from settings. Each test gets
 * a new Host, so server, statics and screens start fresh and are torn down in tearDown. Screens
 * the app starts are not built by themselves; tests take them with nextStarted and check their
 * class.
 */
package cn.galtadex.cupid.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Process;

import cn.galtadex.cupid.android.common.BackgroundService;
import cn.galtadex.cupid.android.common.model.ResponseHolder;
import cn.galtadex.cupid.android.common.push.PushChannelManager;
import cn.galtadex.cupid.android.dollunion.wxapi.WXEntryActivity;
import cn.galtadex.cupid.android.module.account.AccountManager;
import cn.galtadex.cupid.android.module.account.activity.LoginActivity;
import cn.galtadex.cupid.android.module.common.activity.LauncherActivity;
import cn.galtadex.cupid.android.module.common.activity.SettingActivity;
import cn.galtadex.cupid.android.module.live.activity.LiveRoomListActivity;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Launch and the update dialog, the background update prompt, WeChat login, and logout (auth errors: HttpClientTest). */
@RunWith(RobolectricTestRunner.class)
public class LaunchAndAccountTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void launchOffersUpdateThenOpensHome() throws Exception {
        // The server offers version 122 without forcing it, so the dialog shows both cancel and
        // confirm.
        host.server.setVersion(122, false);
        // A saved session is in place, and the launcher's next screen is asserted to be the home
        // list.
        host.login("launch");
        LauncherActivity launcher = host.open(LauncherActivity.class, new Intent(Intent.ACTION_MAIN));
        Dialog dialog = waitForDialog();
        assertEquals(Arrays.asList("更新提示", "修复已知问题\n优化游戏体验", "取消", "确定"),
                Host.texts(dialog.getWindow().getDecorView()));
        // btn_left is cancel here; the launcher then goes on only after a delay, which advancing
        // 1500 ms runs.
        dialog.findViewById(R.id.btn_left).performClick();
        Host.advance(1500);
        assertEquals(LiveRoomListActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void forcedUpdateOnlyOffersTheDownloadAndExits() throws Exception {
        host.server.setVersion(122, true);
        LauncherActivity launcher = host.open(LauncherActivity.class, new Intent(Intent.ACTION_MAIN));
        Dialog dialog = waitForDialog();
        assertEquals(Arrays.asList("更新提示", "修复已知问题\n优化游戏体验", "确定"),
                Host.texts(dialog.getWindow().getDecorView()));
        // With the update forced, only btn_right is shown. Pressing it opens the download URL,
        // finishes the launcher and kills the process.
        dialog.findViewById(R.id.btn_right).performClick();
        Intent browser = Host.nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(host.server.baseUrl() + "/download/app-122.apk", browser.getDataString());
        assertTrue(launcher.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // Advancing past the launch delay proves that nothing further starts after the kill.
        Host.advance(1500);
        assertNull(Host.nextStarted());
    }

    @Test
    public void networkComingBackOffersUpdateOnTheOpenScreen() throws Exception {
        host.server.setVersion(122, false);
        host.open(LoginActivity.class, new Intent());
        // A connectivity broadcast, as when the network comes back; the prompt then shows over the
        // login screen already open.
        Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Dialog dialog = waitForDialog();
        assertEquals("修复已知问题\n优化游戏体验", Host.texts(dialog.getWindow().getDecorView()).get(1));
        // No ResponseHolder is left sticky on EventBus once the dialog is shown.
        assertNull(EventBus.getDefault().getStickyEvent(ResponseHolder.class));
        // Stopped here because the Host's reset only drops BackgroundService's instance field.
        BackgroundService.getInstance(Host.app()).stop();
    }

    @Test
    public void weChatAuthAnswerLogsIn() throws Exception {
        Host.installWeChat();
        // Built directly rather than through host.open, so close does not track it and the finally
        // tears it down.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        try {
            login.get().findViewById(R.id.btn_login).performClick();
            Intent request = Host.toWeChat();
            // The request's extras are read back into a SendAuth.Req to check the scope asked for.
            assertEquals("snsapi_userinfo", new SendAuth.Req(request.getExtras()).scope);
            login.pause().stop(); // WeChat is in front
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = 0;
            resp.code = "wx-auth-code";
            // Answered at the app's .wxapi.WXEntryActivity, which must finish once it has taken
            // the answer.
            Activity entry = host.answerFromWeChat(request, ".wxapi.WXEntryActivity", resp);
            assertTrue(entry instanceof WXEntryActivity);
            assertTrue(entry.isFinishing());
            // Login returns to the front, as after WeChat closes; the home screen is then awaited.
            login.restart().resume();
            final Intent[] next = new Intent[1];
            Host.waitFor("home screen", () -> (next[0] = Host.nextStarted()) != null);
            assertEquals(LiveRoomListActivity.class.getName(), next[0].getComponent().getClassName());
            assertTrue(AccountManager.isLoggedIn());
            assertTrue(login.get().isFinishing());
        } finally {
            login.pause().stop().destroy();
        }
    }

    @Test
    public void logoutFromSettingsReturnsToLogin() throws Exception {
        // The uid lets the test check the server's alias for this user on both sides of logout.
        String uid = host.login("leaving");
        PushChannelManager.getInstance().bindAlias(""); // as LoginActivity does after a login
        // Waits until the StubServer records an alias for the uid, so the unbind at logout can be
        // observed.
        Host.waitFor("alias bound", () -> !host.server.pushAliases(uid).isEmpty());
        SettingActivity settings = host.open(SettingActivity.class, new Intent());
        settings.findViewById(R.id.btn_logout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("提示", "确定退出登录？", "取消", "确定"), Host.texts(dialog.getWindow().getDecorView()));
        // btn_right confirms: login starts, settings finishes and the session is cleared at once,
        // while the alias unbind goes over the network.
        dialog.findViewById(R.id.btn_right).performClick();
        Intent next = Host.nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(settings.isFinishing());
        assertFalse(AccountManager.isLoggedIn());
        // The unbind is a network call, so it is awaited rather than asserted at once.
        Host.waitFor("alias unbound", () -> host.server.pushAliases(uid).isEmpty());
    }

    private static Dialog waitForDialog() throws Exception {
        // getLatestDialog can be null before any dialog appears, or a dialog already dismissed, so
        // both checks are needed.
        Host.waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }
}
