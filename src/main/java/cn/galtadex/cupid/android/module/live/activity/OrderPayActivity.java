/*
 * Builds a coin recharge order from the intent's room id and CoinProduct, shows its coin count and
 * price, and lets the user pick one of two pay types before handing the order to PayManager.
 * WEIXINPAY is preselected when the matching app is installed; otherwise ALIPAY stays the default.
 * Sticky PayEvent results are toasted, and the success code closes the screen.
 */
package cn.galtadex.cupid.android.module.live.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galtadex.cupid.android.App;
import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.common.base.BaseTitleActivity;
import cn.galtadex.cupid.android.common.pay.PayEvent;
import cn.galtadex.cupid.android.common.pay.PayManager;
import cn.galtadex.cupid.android.common.pay.PayType;
import cn.galtadex.cupid.android.common.inject.BindView;
import cn.galtadex.cupid.android.common.inject.OnClick;
import cn.galtadex.cupid.android.common.inject.ViewInjector;
import cn.galtadex.cupid.android.module.common.config.PayInfo;
import cn.galtadex.cupid.android.module.live.data.CoinProduct;
import cn.galtadex.cupid.android.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@BindView(R.layout.activity_orderpay)
public class OrderPayActivity extends BaseTitleActivity {

    @BindView(R.id.tv_coin)
    TextView coinText;

    @BindView(R.id.tv_price)
    TextView priceText;

    @BindView(R.id.btn_ok)
    TextView payButton;

    @BindView(R.id.vg_weixinpay)
    ViewGroup weixinPayView;

    @BindView(R.id.iv_selected_weixinpay)
    ImageView weixinSelectedIcon;

    @BindView(R.id.iv_selected_alipay)
    ImageView alipaySelectedIcon;

    private PayInfo payOrder;

    private String roomId;

    /**
     * Default choice; onCreate switches it to WEIXINPAY when that app is installed, and the two
     * click handlers toggle it.
     */
    private PayType payType = PayType.ALIPAY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ViewInjector.inject(this));
        setTitle("订单支付");

        // A room id is required and must be numeric, since it is parsed into payOrder.roomId below.
        roomId = getIntent().getStringExtra("roomId");
        if (TextUtils.isEmpty(roomId)) {
            finish();
            return;
        }

        // 充值
        CoinProduct product = (CoinProduct) getIntent().getSerializableExtra("data");
        payOrder = new PayInfo();
        payOrder.coinCount = product.coinNum;
        payOrder.giftCoinCount = product.presentCoinNum;
        payOrder.orderType = 2;
        // product.price must parse as a float or parseFloat throws; the original and charged
        // prices get the same value.
        payOrder.orgPrice = Float.parseFloat(product.price);
        payOrder.price = Float.parseFloat(product.price);
        payOrder.roomId = Integer.parseInt(roomId);

        coinText.setText(product.coinNum + "");
        // Shows the parsed float, so a price of "6" reads 6.0 here while the button below shows
        // the raw string 6.
        priceText.setText("\uffe5" + payOrder.price);

        payButton.setText(String.format(getString(R.string.pay_ok), product.price));

        // When the app is installed its row is shown and the Alipay check is hidden;
        // weixinSelectedIcon is left as the layout sets it.
        if (App.getInstance().getWxApi().isWXAppInstalled()) {
            payType = PayType.WEIXINPAY;
            weixinPayView.setVisibility(View.VISIBLE);
            alipaySelectedIcon.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onPayResultEvent(PayEvent event) {
        // Code 1 toasts success and closes the screen. -1 (failure) and 0 (cancel) toast and keep
        // the screen open, and any other code shows nothing. removeStickyEvent is called in every case.
        if (event.getCode() == 1) {
            ToastUtils.showToast("充值成功");
            EventBus.getDefault().removeStickyEvent(event);
            finish();
        } else {
            if (event.getCode() == -1) {
                ToastUtils.showToast("充值失败");
            } else if (event.getCode() == 0) {
                ToastUtils.showToast("充值已取消");
            }

            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    @OnClick(R.id.vg_weixinpay)
    private void selectedWeixinPay() {
        // Clicking the type already chosen does nothing; otherwise the check icons swap and
        // payType follows.
        if (payType == PayType.WEIXINPAY) return;

        weixinSelectedIcon.setVisibility(View.VISIBLE);
        alipaySelectedIcon.setVisibility(View.GONE);
        payType = PayType.WEIXINPAY;
    }

    @OnClick(R.id.vg_alipay)
    private void selectedAliPay() {
        if (payType == PayType.ALIPAY) return;

        weixinSelectedIcon.setVisibility(View.GONE);
        alipaySelectedIcon.setVisibility(View.VISIBLE);
        payType = PayType.ALIPAY;
    }

    @OnClick(R.id.btn_ok)
    private void perPay() {
        if (payType == null) {
            ToastUtils.showToast("请先选择支付类型");
            return;
        }

        // Starts payment for the order built in onCreate with the chosen type.
        PayManager.getInstance().pay(payOrder, payType);
    }
}
