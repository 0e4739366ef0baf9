/*
 * Pins down the payment rules that the pay scenarios rest on. Each test gets a fresh Host from the
 * constructor, and after each test the Host is closed and the sticky PayEvent removed.
 * statusPolling drives PayManager.queryOrderStatus through retries on the main looper, an answer
 * without a status from a separate MockWebServer, and the no-network shortcut. prepayParameters
 * and payLinkParsing hand pay links to WebDetailActivity's WebViewClient and compare the prepay
 * form the server recorded. Toasts, counted with ShadowToast, are the observable result
 * throughout, and toastTimePasses spaces out repeated texts so they are shown again.
 */
package cn.galtadex.cupid.android;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebView;

import cn.galtadex.cupid.android.common.ServerConfig;
import cn.galtadex.cupid.android.common.pay.PayEvent;
import cn.galtadex.cupid.android.common.pay.PayManager;
import cn.galtadex.cupid.android.module.common.activity.WebDetailActivity;
import cn.galtadex.cupid.android.module.live.activity.OrderPayActivity;
import cn.galtadex.cupid.android.module.live.data.CoinProduct;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the pay jobs rest on: PayManager's status polling, the prepay form, the pay link's parsing. */
@RunWith(RobolectricTestRunner.class)
public class PayRulesTest {

    /**
     * The common part of every link; each test appends its own price, orderType and extra fields.
     * orgPrice never appears in the expected prepay forms below.
     */
    private static final String LINK = "karakuapp://?action=pay&coinCount=60&giftCoinCount=6&orgPrice=8&roomId=101";

    private final Host host;

    public PayRulesTest() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() throws Exception {
        // EventBus.getDefault() is shared, so a sticky event left here would reach the next test.
        EventBus.getDefault().removeStickyEvent(PayEvent.class);
        host.close();
    }

    /**
     * An unpaid order is queried again every 500 ms, 3 times, then fails; an answer without a status fails at once;
     * with no network it reports success unasked.
     */
    @Test
    public void statusPolling() throws Exception {
        host.login("polling");
        CoinProduct product = new CoinProduct();
        product.coinNum = 100;
        product.price = "10";
        OrderPayActivity screen = host.open(OrderPayActivity.class, new Intent().putExtra("roomId", "101").putExtra("data", product));
        screen.findViewById(R.id.btn_ok).performClick();
        awaitToast(0, "充值失败"); // Alipay's own answer: unpaid

        // The query's failure toast repeats the text just shown, which would be suppressed within
        // 2 s, so the gap must pass first.
        toastTimePasses();
        PayManager.getInstance().queryOrderStatus();
        for (int retry = 1; retry <= 3; retry++) {
            // Each retry is seen as the main looper's next task lying exactly 500 ms ahead. The
            // toast count stays at 1 while retrying.
            Host.waitFor("retry " + retry, () -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis()
                    == SystemClock.uptimeMillis() + 500);
            assertEquals(1, ShadowToast.shownToastCount());
            // Advancing 500 ms runs that retry. After the third, the query gives up and shows the
            // second failure toast.
            Host.advance(500);
        }
        awaitToast(1, "充值失败");

        MockWebServer noStatus = new MockWebServer();
        // code 0 but data with no status field: the query must fail at once, without retrying.
        noStatus.enqueue(new MockResponse().setBody("{\"code\":0,\"data\":{}}"));
        // Points the app's server address at this one-answer server so the next query reaches it.
        ServerConfig.saveEnvConfig("http://127.0.0.1:" + noStatus.getPort(), false, false);
        toastTimePasses();
        PayManager.getInstance().queryOrderStatus();
        awaitToast(2, "充值失败");
        noStatus.shutdown();

        ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the query reports success without a request. The count goes from
        // 3 to 4 synchronously, with no wait, and the text differs, so no toast gap is needed.
        shadowOf(net).setActiveNetworkInfo(null);
        PayManager.getInstance().queryOrderStatus();
        assertEquals(4, ShadowToast.shownToastCount());
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
    }

    /** The pay link's fields reach prepay; productId only with order type 4. */
    @Test
    public void prepayParameters() throws Exception {
        host.login("prepay");
        WebDetailActivity page = host.open(WebDetailActivity.class, new Intent().putExtra("url", ServerConfig.chargeUrl));
        Map<String, String> form = new HashMap<>();
        // Each pair is split at its first '='. The link's price 6 arrives as 6.0, payType 6 is the
        // Alipay choice, and productId is present only because orderType is 4.
        for (String pair : "coinCount=60 giftCoinCount=6 price=6.0 shopId= roomId=101 orderType=4 payType=6 productId=77".split(" ")) {
            form.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        pay(page, LINK + "&price=6&orderType=4&productId=77", 0);
        assertEquals(form, host.server.prepayForm(host.server.orderIds().get(0)));

        // The second pay repeats the failure toast, so its 2 s gap must pass first.
        Host.advance(10);
        toastTimePasses();
        pay(page, LINK + "&price=6&orderType=1&productId=77", 1);
        // Only orderType changes, and productId is dropped because order type 1 doesn't send it.
        form.put("orderType", "1");
        form.remove("productId");
        assertEquals(form, host.server.prepayForm(host.server.orderIds().get(1)));
    }

    /** A bad number in the pay link keeps the fields parsed before it; the server then refuses the order. */
    @Test
    public void payLinkParsing() throws Exception {
        host.login("parsing");
        WebDetailActivity page = host.open(WebDetailActivity.class, new Intent().putExtra("url", ServerConfig.chargeUrl));
        WebView web = page.findViewById(R.id.wv_container);
        // price=six is not a number, so parsing stops there: orderType and productName after it
        // are lost and price stays 0.0, as the dialog's three texts show.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, LINK + "&price=six&orderType=1&productName=x");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("￥0.0", "支付宝支付", "确认支付￥0.0元"), Host.texts(dialog.getWindow().getDecorView()));
        dialog.findViewById(R.id.btn_ok).performClick();
        // The server refuses the 0.0 price with this message, and no order id is recorded.
        awaitToast(0, "参数错误 price: 0.0");
        assertTrue(host.server.orderIds().isEmpty());
    }

    /** The page opens the pay link, the user pays in the dialog, and Alipay answers unpaid. */
    private static void pay(WebDetailActivity page, String link, int shown) throws Exception {
        WebView web = page.findViewById(R.id.wv_container);
        // Calls the page's WebViewClient directly, as the WebView would when navigating to the
        // link.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // shown is the toast count before this pay, so only a new toast satisfies the wait.
        awaitToast(shown, "充值失败");
    }

    /** ToastUtils shows the same text again only once the last toast's 2 s (on the real clock) have passed. */
    private static void toastTimePasses() throws InterruptedException {
        // Real sleep, not a scheduler step, because the toast gap is measured on the real clock;
        // 2001 ms clears 2 s by one millisecond.
        Thread.sleep(2001);
    }

    private static void awaitToast(int shown, String text) throws Exception {
        // Requires more than shown toasts, so an earlier toast with the same text can't satisfy
        // the wait.
        Host.waitFor("toast " + text, () -> ShadowToast.shownToastCount() > shown
                && text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
