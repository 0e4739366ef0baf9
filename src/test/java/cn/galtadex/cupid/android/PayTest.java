/*
 * Buys coins end to end against the Host harness, with a fresh Host per test and the sticky
 * PayEvent cleared after each. Orders go out through OrderPayActivity or the recharge page's pay
 * link. The server records each prepay form by order id, and tests compare it field by field.
 * WeChat is faked with installWeChat, its request caught with toWeChat and its answer delivered
 * with answerFromWeChat. Alipay answers through direct calls to AlipayHandler.onPayResult.
 * Outcomes are read from toasts counted from zero with awaitToast.
 */
package cn.galtadex.cupid.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import cn.galtadex.cupid.android.common.ServerConfig;
import cn.galtadex.cupid.android.common.pay.AlipayHandler;
import cn.galtadex.cupid.android.common.pay.PayEvent;
import cn.galtadex.cupid.android.dollunion.wxapi.WXPayEntryActivity;
import cn.galtadex.cupid.android.module.common.activity.WebDetailActivity;
import cn.galtadex.cupid.android.module.live.activity.LiveRoomActivity;
import cn.galtadex.cupid.android.module.live.activity.OrderPayActivity;
import cn.galtadex.cupid.android.module.live.data.CoinProduct;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Buy coins from the recharge page, OrderPayActivity, WeChat's pay answer, and Alipay's
 * result. Billing answers unpaid: only StubServer.markPaid pays an order.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    private final Host host;

    public PayTest() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().removeStickyEvent(PayEvent.class);
        host.close();
    }

    /**
     * The room's 充值 opens the recharge page; its pay link opens the pay dialog with WeChat, which is
     * installed, preselected; its confirm sends WeChat the order's pay request.
     */
    @Test
    public void buyCoinsFromRechargePage() throws Exception {
        // With WeChat installed, WeChat Pay is listed in the pay dialog and preselected.
        Host.installWeChat();
        host.login("j16");
        LiveRoomActivity room = host.open(LiveRoomActivity.class, new Intent().putExtra("roomId", "101"));
        // The per-try coin cost text shows the room's data has loaded before its button is used.
        Host.waitFor("the room", () -> Host.texts(room.getWindow().getDecorView()).contains("20币/次"));
        room.findViewById(R.id.btn_buycoin).performClick();
        WebDetailActivity page = host.follow(WebDetailActivity.class);
        WebView web = page.findViewById(R.id.wv_container);
        assertTrue(Host.texts(page.getWindow().getDecorView()).contains("充值"));
        assertEquals(ServerConfig.chargeUrl, shadowOf(web).getLastLoadedUrl());

        // The dialog shows the percent-encoded remark and productName decoded, orgPrice as ￥8.0,
        // and price as the amount to confirm.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "karakuapp://?action=pay&coinCount=60"
                + "&giftCoinCount=6&price=6&orgPrice=8&remark=%E9%99%90%E6%97%B6%E8%B5%A0%E9%80%81"
                + "&productName=60%E9%87%91%E5%B8%81&orderType=1&roomId=101");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("60金币", "￥8.0", "限时赠送", "微信支付", "支付宝支付", "确认支付￥6.0元"),
                Host.texts(dialog.getWindow().getDecorView()));
        // Confirming sends WeChat the pay request. toWeChat returns that intent, and
        // PayReq.fromBundle reads it back.
        dialog.findViewById(R.id.btn_ok).performClick();
        PayReq req = new PayReq();
        req.fromBundle(Host.toWeChat().getExtras());
        String order = host.server.orderIds().get(0);
        // The prepay id is "wx" plus the recorded order id, which ties WeChat's request to this
        // order; payType 5 is the WeChat choice.
        assertEquals("wx" + order, req.prepayId);
        assertEquals("5", host.server.prepayForm(order).get("payType"));
    }

    /** A coin package paid from OrderPayActivity goes to prepay as order type 2. */
    @Test
    public void orderPayActivityPaysCoinPackage() throws Exception {
        host.login("j17");
        OrderPayActivity screen = host.open(OrderPayActivity.class, orderPay());
        assertEquals(Arrays.asList("返回", "订单支付", "金币", "100", "价格", "￥10.0", "支付宝支付", "确认支付￥10元"),
                Host.texts(screen.getWindow().getDecorView()));
        // Selecting Alipay gives payType 6 in the form checked below.
        screen.findViewById(R.id.vg_alipay).performClick();
        screen.findViewById(R.id.btn_ok).performClick();
        awaitToast(0, "充值失败");
        // Billing answers unpaid, so the screen stays open after the failure toast.
        assertFalse(screen.isFinishing());
        Map<String, String> form = new HashMap<>();
        // giftCoinCount 10 comes from presentCoinNum, price 10.0 from the string "10", and order
        // type 2 marks a coin package.
        for (String pair : "coinCount=100 giftCoinCount=10 price=10.0 shopId= roomId=101 orderType=2 payType=6".split(" ")) {
            form.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        assertEquals(form, host.server.prepayForm(host.server.orderIds().get(0)));
    }

    /** WeChat answers the pay request at the app's WXPayEntryActivity: paid order → 充值成功, -2 → 已取消, -1 → 失败. */
    @Test
    public void weChatPayAnswer() throws Exception {
        Host.installWeChat();
        host.login("j18");
        // Built with a controller rather than host.open so the test can pause it; that is why the
        // finally block must stop and destroy it.
        ActivityController<OrderPayActivity> screen = Robolectric.buildActivity(OrderPayActivity.class, orderPay()).setup();
        try {
            screen.get().findViewById(R.id.btn_ok).performClick(); // WeChat, installed, is preselected
            Intent request = Host.toWeChat();
            String order = host.server.orderIds().get(0);
            assertEquals("5", host.server.prepayForm(order).get("payType"));
            screen.pause(); // WeChat comes to the front

            // The order is paid before the answer, so errCode 0 leads to the success toast.
            assertTrue(host.server.markPaid(order));
            // Each answer starts the app's WXPayEntryActivity with the PayResp, and the activity
            // finishes itself after its toast.
            Activity answer = host.answerFromWeChat(request, ".wxapi.WXPayEntryActivity", payAnswer(0));
            assertTrue(answer instanceof WXPayEntryActivity);
            awaitToast(1, "充值成功");
            assertTrue(answer.isFinishing());
            // The same request is answered again with other codes, and the expected toast counts
            // keep climbing from the earlier ones.
            answer = host.answerFromWeChat(request, ".wxapi.WXPayEntryActivity", payAnswer(-2));
            awaitToast(2, "充值已取消");
            assertTrue(answer.isFinishing());
            answer = host.answerFromWeChat(request, ".wxapi.WXPayEntryActivity", payAnswer(-1));
            awaitToast(3, "充值失败");
            assertTrue(answer.isFinishing());
        } finally {
            screen.stop().destroy();
        }
    }

    /** Alipay's result: "6001" → 已取消, other → 失败, "9000" → the status query; paid → 充值成功. */
    @Test
    public void alipayResult() throws Exception {
        host.login("j19");
        OrderPayActivity screen = host.open(OrderPayActivity.class, orderPay());
        screen.findViewById(R.id.btn_ok).performClick();
        awaitToast(0, "充值失败");
        // 6001 gives the cancelled toast without a status query.
        new AlipayHandler().onPayResult(Collections.singletonMap("resultStatus", "6001"));
        awaitToast(1, "充值已取消");
        Host.advance(10);
        // 4000, like any code other than 6001 and 9000, is a failure, and the screen stays open.
        new AlipayHandler().onPayResult(Collections.singletonMap("resultStatus", "4000"));
        awaitToast(2, "充值失败");
        assertFalse(screen.isFinishing());
        // Marking the order paid before 9000 lets the status query find it paid: success toast,
        // and the screen finishes.
        assertTrue(host.server.markPaid(host.server.orderIds().get(0)));
        new AlipayHandler().onPayResult(Collections.singletonMap("resultStatus", "9000"));
        awaitToast(3, "充值成功");
        assertTrue(screen.isFinishing());
    }

    /** OrderPayActivity's intent: a numeric room id and a 100+10 coin package for 10 yuan. */
    private static Intent orderPay() {
        CoinProduct product = new CoinProduct();
        product.coinNum = 100;
        product.presentCoinNum = 10;
        product.price = "10";
        return new Intent(RuntimeEnvironment.getApplication(), OrderPayActivity.class).putExtra("roomId", "101")
                .putExtra("data", product);
    }

    /** WeChat's answer to a pay request. */
    private static PayResp payAnswer(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        return resp;
    }

    /** Waits until a toast after the first `shown` ones shows text. */
    private static void awaitToast(int shown, String text) throws Exception {
        Host.waitFor("toast " + text, () -> ShadowToast.shownToastCount() > shown
                && text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
