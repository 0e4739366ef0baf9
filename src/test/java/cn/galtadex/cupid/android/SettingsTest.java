/*
 * Exercises the settings screen and the debug environment screen against the server that Host
 * runs. settingsItems first caches the config through DataLoader.checkVersion, as the launch
 * would. It then walks the version check, cache clearing, three web pages and the music switch.
 * The debug tests pick or type a base url and save it with btn_ok. They then check that
 * ServerConfig's host, socket url and log flag follow and that the process is killed, or that an
 * empty entry is refused with nothing changed.
 */
package cn.galtadex.cupid.android;

import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galtadex.cupid.android.common.DataLoader;
import cn.galtadex.cupid.android.common.LiveVideoManager;
import cn.galtadex.cupid.android.common.ServerConfig;
import cn.galtadex.cupid.android.module.account.activity.LoginActivity;
import cn.galtadex.cupid.android.module.common.activity.DebugEnvConfigActivity;
import cn.galtadex.cupid.android.module.common.activity.SettingActivity;
import cn.galtadex.cupid.android.module.common.activity.WebDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, and the debug environment config. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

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
    public void settingsItems() throws Exception {
        host.login("settings");
        final boolean[] cached = new boolean[1];
        DataLoader.getInstance().checkVersion(ok -> cached[0] = ok); // the config the launch caches
        // checkVersion reports through its callback; the array carries the result out of the
        // lambda.
        Host.waitFor("config cached", () -> cached[0]);
        SettingActivity settings = host.open(SettingActivity.class, new Intent());

        settings.findViewById(R.id.btn_checkVersion).performClick();
        // The server's version matches, so the dialog holds the single up-to-date text.
        assertEquals(Collections.singletonList("当前版本已经是最新版！"), dialogTexts(null));
        host.server.setVersion(122, false);
        // The dialog shown so far is kept so dialogTexts waits for a different one after the
        // second click.
        Dialog current = ShadowDialog.getLatestDialog();
        settings.findViewById(R.id.btn_checkVersion).performClick();
        assertEquals(Arrays.asList("更新提示", "修复已知问题\n优化游戏体验", "取消", "确定"), dialogTexts(current));

        TextView cacheSize = settings.findViewById(R.id.tv_cachesize);
        // The pattern needs a non-zero size with a unit, such as 12.5KB; after clearing, the label
        // reads 0K.
        assertTrue(cacheSize.getText().toString(), cacheSize.getText().toString().matches("[1-9][0-9.]*(Byte|KB|MB)"));
        settings.findViewById(R.id.btn_clearCache).performClick();
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("0K", cacheSize.getText().toString());

        // Each row is a view id name, the page name under /h5/ and the expected title.
        String[][] pages = {{"btn_feedback", "qa", "常见问题"}, {"btn_about", "about", "关于我们"}, {"btn_protocol", "rules", "用户协议"}};
        for (String[] page : pages) {
            // getIdentifier resolves each id name at run time so one loop covers all three rows.
            settings.findViewById(settings.getResources().getIdentifier(page[0], "id", settings.getPackageName())).performClick();
            Intent web = Host.nextStarted();
            assertEquals(WebDetailActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(host.server.baseUrl() + "/h5/" + page[1] + ".html", web.getStringExtra("url"));
            assertEquals(page[2], web.getStringExtra("title"));
        }

        ImageView music = settings.findViewById(R.id.iv_switch);
        // getCreatedFromResId shows which drawable the switch holds; one click flips it from on to
        // off and saves the value loadPlayMusic reads back as false.
        assertEquals(R.drawable.icon_on, shadowOf(music.getDrawable()).getCreatedFromResId());
        music.performClick();
        assertEquals(R.drawable.icon_off, shadowOf(music.getDrawable()).getCreatedFromResId());
        assertFalse(LiveVideoManager.loadPlayMusic(LiveVideoManager.getPreferences()));
    }

    @Test
    public void debugEnvConfigSavesTypedUrlAndRestarts() throws Exception {
        LoginActivity login = host.open(LoginActivity.class, new Intent());
        login.findViewById(R.id.tv_envconfig).performClick();
        DebugEnvConfigActivity config = host.follow(DebugEnvConfigActivity.class);
        EditText url = config.findViewById(R.id.et_content);
        TextView release = config.findViewById(R.id.tv_release);
        TextView debug = config.findViewById(R.id.tv_debug);
        // The field starts with the current host.
        assertEquals(host.server.baseUrl(), url.getText().toString());
        // Index 2 is the right-hand compound drawable, which marks the picked preset; picking one
        // preset clears the other's mark.
        assertNull(release.getCompoundDrawables()[2]);
        release.performClick();
        assertEquals("http://api.service.example", url.getText().toString());
        assertNotNull(release.getCompoundDrawables()[2]);
        debug.performClick();
        assertEquals("http://apitest.service.example", url.getText().toString());
        assertNull(release.getCompoundDrawables()[2]);
        assertNotNull(debug.getCompoundDrawables()[2]);

        config.findViewById(R.id.tv_openlog).performClick();
        assertEquals(View.VISIBLE, config.findViewById(R.id.vg_log).getVisibility());
        // Stripping the label's prefix leaves the log file path.
        String logPath = ((TextView) config.findViewById(R.id.tv_logFilePath)).getText().toString().replace("日志路径：", "");
        File log = new File(logPath);
        // The file is created here so the next click can be seen removing it.
        assertTrue(log.getParentFile().isDirectory() && log.createNewFile());
        config.findViewById(0x7f090169).performClick();
        assertFalse(log.exists());

        // A url matching neither preset clears both marks.
        String typed = host.server.baseUrl().replace("127.0.0.1", "localhost");
        url.setText(typed);
        assertNull(debug.getCompoundDrawables()[2]);
        config.findViewById(R.id.btn_ok).performClick();
        // Saving derives the socket url from the typed host by turning http into ws and adding
        // /cupid/ws, keeps logging on from tv_openlog, finishes both screens and kills the
        // process.
        assertEquals(typed, ServerConfig.SERVER_HOST);
        assertEquals(typed.replace("http", "ws") + "/cupid/ws", ServerConfig.wsUrl);
        assertTrue(ServerConfig.logEnabled);
        assertTrue(config.isFinishing() && login.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // With 打开日志 saved, the app's own lines go to the log file, which 查看日志 opens.
        host.open(WebDetailActivity.class, new Intent().putExtra("url", ServerConfig.qaUrl).putExtra("title", "常见问题"));
        TextView read = host.open(DebugEnvConfigActivity.class, new Intent()).findViewById(R.id.tv_readerlogFile);
        // The label switches to 查看日志： only once it can report the log's size.
        Host.waitFor("the log's size", () -> read.getText().toString().startsWith("查看日志："));
        read.performClick();
        Intent view = Host.nextStarted();
        assertEquals("text/plain", view.getType());
        // The view intent points at the log file, which must hold the url line WebDetailActivity
        // wrote.
        String lines = new String(Files.readAllBytes(Paths.get(view.getData().getPath())), "UTF-8");
        assertTrue(lines, lines.contains(" 访问地址url:" + ServerConfig.qaUrl + "\n"));
    }

    @Test
    public void debugEnvConfigRefusesAnEmptyUrl() throws Exception {
        DebugEnvConfigActivity config = host.open(DebugEnvConfigActivity.class, new Intent());
        ((EditText) config.findViewById(R.id.et_content)).setText("  ");
        // Whitespace only counts as empty.
        config.findViewById(R.id.btn_ok).performClick();
        assertEquals("请输入域名", ShadowToast.getTextOfLatestToast());
        assertEquals(host.server.baseUrl(), ServerConfig.SERVER_HOST);
        assertFalse(config.isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** The texts of the next dialog shown after previous. */
    private static List<String> dialogTexts(Dialog previous) throws Exception {
        // Waits for a dialog that is showing and is not previous; passing null accepts any showing
        // dialog.
        Host.waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != previous
                && ShadowDialog.getLatestDialog().isShowing());
        return Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }
}
