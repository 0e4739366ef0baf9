/*
 * Robolectric tests that open WebDetailActivity through Host with a logged-in account and check
 * what its WebView receives. navigate plays a page's navigation by calling the WebViewClient's
 * shouldOverrideUrlLoading, then moves the clock 10 so posted work runs. The assertions read what
 * Robolectric's WebView shadow recorded: the last loaded URL, its extra headers and its history,
 * along with the started intents. setUp clears all cookies after login, so the cookie found for
 * the API host can only come from opening the page.
 */
package cn.galtadex.cupid.android;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebView;

import cn.galtadex.cupid.android.common.ServerConfig;
import cn.galtadex.cupid.android.module.account.AccountManager;
import cn.galtadex.cupid.android.module.common.activity.LauncherActivity;
import cn.galtadex.cupid.android.module.common.activity.SettingActivity;
import cn.galtadex.cupid.android.module.common.activity.WebDetailActivity;
import cn.galtadex.cupid.android.module.common.view.WebDetailView;
import cn.galtadex.cupid.android.module.live.activity.LiveRoomActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web page, and the app actions a page asks for with karakuapp:// links. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        host.login("web-user");
        CookieManager.getInstance().removeAllCookies(null);
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /**
     * The page is loaded with the account's cookies for the API host; its script's alert is answered when the
     * user closes it with back; its links open settings and close it.
     */
    @Test
    public void webPageCarriesTheAccountAndRunsAppActions() throws Exception {
        WebDetailActivity page = host.open(WebDetailActivity.class,
                new Intent().putExtra("url", ServerConfig.userIndexUrl).putExtra("title", "我的"));
        WebView web = page.findViewById(R.id.wv_container);
        assertEquals(ServerConfig.userIndexUrl, shadowOf(web).getLastLoadedUrl());
        assertEquals("dollunion", shadowOf(web).getLastAdditionalHttpHeaders().get("caller"));
        // Only the first ";"-separated part of the account's cookie is expected for the API host:
        // for "k=v; path=/" that would be "k=v".
        assertEquals(AccountManager.getCookie().split(";")[0], CookieManager.getInstance().getCookie(ServerConfig.apiHost));

        JsResult alert = new JsResult(null);
        // true means the page's client took the alert itself; the JsResult, built with no
        // receiver, is read back through its shadow.
        assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, ServerConfig.userIndexUrl, "你好", alert));
        // Cancelling the newest dialog plays the user pressing back; once the clock moves, the
        // alert must show as cancelled rather than confirmed.
        ShadowDialog.getLatestDialog().cancel();
        Host.advance(10);
        assertTrue(shadowOf(alert).wasCancelled());

        navigate(web, "karakuapp://?action=setting");
        host.follow(SettingActivity.class);
        navigate(web, "karakuapp://?action=closeWindow");
        assertTrue(page.isFinishing());
    }

    /**
     * UrlActionHandler: a plain link loads in the page with the app's headers; goBack returns to the page before,
     * removeHistory drops entries of the page's history, roomPage opens the room, and goBack on the first page
     * closes it (starting the launcher when nothing else is open).
     */
    @Test
    public void pageActions() throws Exception {
        WebDetailActivity page = host.open(WebDetailActivity.class, new Intent().putExtra("url", ServerConfig.userIndexUrl));
        WebView web = page.findViewById(R.id.wv_container);
        WebDetailView view = page.findViewById(R.id.v_webdetail);
        // The shadow's history is built by hand, each pushed entry standing for a page the WebView
        // has shown.
        shadowOf(web).pushEntryToHistory(ServerConfig.userIndexUrl);

        navigate(web, ServerConfig.qaUrl);
        assertEquals(ServerConfig.qaUrl, shadowOf(web).getLastLoadedUrl());
        assertEquals("dollunion", shadowOf(web).getLastAdditionalHttpHeaders().get("caller"));
        shadowOf(web).pushEntryToHistory(ServerConfig.qaUrl);
        // With history [index, qa], the view lists only the pages before the current one, here
        // just index.
        assertEquals(Collections.singletonList(ServerConfig.userIndexUrl), view.getHistoryUrls());

        navigate(web, "karakuapp://?action=removeHistory&count=1");
        // count=1 drops that one earlier entry, leaving none.
        assertEquals(Collections.emptyList(), view.getHistoryUrls());
        navigate(web, "karakuapp://?action=goBack");
        assertEquals(ServerConfig.userIndexUrl, web.getUrl());
        // getUrl shows index while the last loaded URL stays qa, so goBack steps the WebView back
        // instead of loading index again.
        assertEquals(ServerConfig.qaUrl, shadowOf(web).getLastLoadedUrl());

        navigate(web, "karakuapp://?action=roomPage&roomId=101");
        Intent room = Host.nextStarted();
        assertEquals(LiveRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("101", room.getStringExtra("roomId"));
        // Masked with both flags so that only these two are compared and any other flags on the
        // intent are ignored.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK,
                room.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
        // Opening the room leaves the page where it was.
        assertEquals(ServerConfig.userIndexUrl, web.getUrl());

        navigate(web, "karakuapp://?action=goBack");
        assertTrue(page.isFinishing());
        // The first page has nothing to go back to, so goBack finishes the activity; with no other
        // activity open, the launcher is started.
        assertEquals(LauncherActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
    }

    /** The page navigates to url: the WebView asks its client first. */
    private static void navigate(WebView web, String url) {
        // true means the client handled the URL itself instead of letting the WebView load it; the
        // clock then moves 10 so the work it posted runs before the caller asserts.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        Host.advance(10);
    }
}
