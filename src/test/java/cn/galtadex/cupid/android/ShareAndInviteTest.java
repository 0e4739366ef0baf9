/*
 * Checks WeChat sharing from a web page and the coin invite in a live room. shareFromWebPage feeds
 * a share link to the WebView's client, first without WeChat and then with it, and reads the SDK
 * request from the intent sent to WeChat. inviteForCoins sets a low balance, loads the config and
 * follows the invite and start buttons to their web pages.
 */
package cn.galtadex.cupid.android;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import cn.galtadex.cupid.android.common.DataLoader;
import cn.galtadex.cupid.android.common.ServerConfig;
import cn.galtadex.cupid.android.module.common.activity.WebDetailActivity;
import cn.galtadex.cupid.android.module.live.activity.LiveRoomActivity;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Share from a web page, and invite for coins. */
@RunWith(RobolectricTestRunner.class)
public class ShareAndInviteTest {

    /**
     * Made in the constructor, so each test instance JUnit creates has a fresh Host.
     */
    private final Host host;

    public ShareAndInviteTest() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /**
     * A page's share link opens the share dialog, whose button picks chat or Moments and sends WeChat the
     * page; without WeChat the link only says to install it.
     */
    @Test
    public void shareFromWebPage() throws Exception {
        host.login("j13");
        WebDetailActivity page = host.open(WebDetailActivity.class, new Intent()
                .putExtra("url", ServerConfig.inviteUrl).putExtra("title", "邀请赠币"));
        WebView web = page.findViewById(R.id.wv_container);
        // The title, content and url parameters are percent-encoded; the assertions below show
        // them decoded.
        String link = "karakuapp://?action=shareWxFriend&title=%E6%8A%93%E5%A8%83%E5%A8%83&content=%E6%9D%A5%E7%8E%A9"
                + "&url=http%3A%2F%2Fexample.com%2Fs";
        // true means the client handles the link itself instead of loading it; without WeChat it
        // only toasts and opens no dialog.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals("请在安装微信后进行分享操作", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        Host.installWeChat();
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        // The Moments button sends the request; the link's action does not decide the scene.
        ShadowDialog.getLatestDialog().findViewById(R.id.vg_share_weixinmoments).performClick();
        SendMessageToWX.Req req = new SendMessageToWX.Req(Host.toWeChat().getExtras());
        assertEquals("抓娃娃", req.message.title);
        assertEquals("来玩", req.message.description);
        assertEquals("http://example.com/s", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene); // the button, not the action, picks it
        // The page itself is never navigated to the share link.
        assertEquals(ServerConfig.inviteUrl, shadowOf(web).getLastLoadedUrl());
    }

    /** With the config's invite switch on and a balance below the price, the room offers 邀请赠币. */
    @Test
    public void inviteForCoins() throws Exception {
        // login returns the user id that setCoins needs; 5 coins is below the room's price.
        host.server.setCoins(host.login("j20"), 5);
        // A Boolean array, so an unfinished load (null) differs from a failed one (false).
        Boolean[] loaded = new Boolean[1];
        DataLoader.getInstance().checkVersion(ok -> loaded[0] = ok); // the config, as the app's start loads it
        Host.waitFor("the config", () -> Boolean.TRUE.equals(loaded[0]));
        LiveRoomActivity room = host.open(LiveRoomActivity.class, new Intent().putExtra("roomId", "101"));
        // Waits until the balance 5 appears among the room's texts.
        Host.waitFor("the balance", () -> Host.texts(room.getWindow().getDecorView()).contains("5"));
        View invite = room.findViewById(R.id.btn_invite);
        assertEquals(View.VISIBLE, invite.getVisibility());
        invite.performClick();
        WebDetailActivity page = host.follow(WebDetailActivity.class);
        assertTrue(Host.texts(page.getWindow().getDecorView()).contains("邀请赠币"));
        assertEquals(ServerConfig.inviteUrl, shadowOf((WebView) page.findViewById(R.id.wv_container)).getLastLoadedUrl());
        // The same short balance sends 开始 to the recharge page.
        room.findViewById(R.id.btn_start).performClick();
        // The short balance starts the recharge page instead of a game.
        Intent recharge = Host.nextStarted();
        assertEquals(ServerConfig.chargeUrl, recharge.getStringExtra("url"));
        assertEquals("充值", recharge.getStringExtra("title"));
    }
}
