/*
 * A payment confirmation dialog built from dialog_pay by ViewInjector, which binds the annotated
 * views and click handlers. The constructor chooses the default method: Alipay, or WeChat Pay when
 * WeChat is installed, which also shows the WeChat row and spacer and checks its box. bindPayInfo
 * must fill in the product, remark and prices before show. The confirm button then passes the
 * bound PayInfo and the chosen PayType to PayManager. The two check boxes act as a radio pair
 * through onCheckedChanged.
 */
package cn.galtadex.cupid.android.module.common.dialog;

import android.support.v4.widget.Space;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.galtadex.cupid.android.App;
import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.common.base.BaseActivity;
import cn.galtadex.cupid.android.common.dialog.BaseDialog;
import cn.galtadex.cupid.android.common.inject.BindView;
import cn.galtadex.cupid.android.common.inject.OnClick;
import cn.galtadex.cupid.android.common.inject.ViewInjector;
import cn.galtadex.cupid.android.common.pay.PayManager;
import cn.galtadex.cupid.android.common.pay.PayType;
import cn.galtadex.cupid.android.module.common.config.PayInfo;
import cn.galtadex.cupid.android.utils.ToastUtils;

@BindView(value = R.layout.dialog_pay)
public class PayDialog extends BaseDialog implements CompoundButton.OnCheckedChangeListener {
    @BindView(value = R.id.tv_product_name)
    TextView productNameView;
    @BindView(value = R.id.tv_price)
    TextView priceView;
    @BindView(value = R.id.tv_otherinfo)
    TextView otherInfoView;
    @BindView(value = R.id.vg_otherinfo)
    ViewGroup otherInfoGroup;
    @BindView(value = R.id.spacer)
    Space spacerView;
    @BindView(value = R.id.vg_weixinpay)
    ViewGroup weixinPayGroup;
    @BindView(value = R.id.cb_weixinpay)
    CheckBox weixinCheckBox;
    @BindView(value = R.id.cb_alipay)
    CheckBox alipayCheckBox;
    @BindView(value = R.id.btn_ok)
    TextView okButton;
    private PayInfo payInfo;
    /**
     * Stays ALIPAY when WeChat is missing, because the WeChat row is not made visible in that
     * case.
     */
    private PayType payType = PayType.ALIPAY;
    private BaseActivity hostActivity;

    public PayDialog(BaseActivity activity) {
        super(activity);
        this.hostActivity = activity;
        // These views are used right after super(activity), so this relies on injection having run
        // during that call.
        weixinCheckBox.setOnCheckedChangeListener(this);
        alipayCheckBox.setOnCheckedChangeListener(this);
        if (App.getInstance().getWxApi().isWXAppInstalled()) {
            payType = PayType.WEIXINPAY;
            weixinPayGroup.setVisibility(View.VISIBLE);
            spacerView.setVisibility(View.VISIBLE);
            // This fires onCheckedChanged, which unchecks Alipay and sets WEIXINPAY again.
            weixinCheckBox.setChecked(true);
        }
    }


    /**
     * 绑定支付信息
     */
    public void bindPayInfo(PayInfo payInfo) {
        this.payInfo = payInfo;
        // payInfo must be non-null, since its fields are read directly.
        productNameView.setText(payInfo.productName);
        if (!TextUtils.isEmpty(payInfo.remark)) {
            otherInfoView.setText(payInfo.remark);
            otherInfoGroup.setVisibility(View.VISIBLE);
        } else {
            otherInfoGroup.setVisibility(View.GONE);
        }
        // The first line shows orgPrice, and the button shows price. Example: orgPrice 30.0 and
        // price 25.0 show "￥30.0" and "确认支付￥25.0元". Float concatenation keeps the ".0".
        priceView.setText("￥" + payInfo.orgPrice);
        okButton.setText("确认支付￥" + payInfo.price + "元");
    }


    @Override
    protected View createContentView() {
        return ViewInjector.inject(this);
    }

    @OnClick(value = R.id.btn_ok)
    private void pay() {
        if (payType == null) {
            ToastUtils.showToast("请先选择支付类型");
            return;
        }
        // Pays with the PayInfo from the latest bindPayInfo. The dialog does not close itself
        // here.
        PayManager.getInstance().pay(payInfo, payType);
    }

    @OnClick(value = R.id.vg_empty)
    private void clickEmpty() {
        dismiss();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Trace: checking Alipay sets weixin to false, which re-enters with weixin false and calls
        // alipay.setChecked(true). Alipay is already checked, so that fires nothing more.
        // Unchecking Alipay by tapping it checks weixin and sets WEIXINPAY. Either way exactly one
        // box stays checked, and payType follows it.
        if (buttonView.equals(alipayCheckBox)) {
            weixinCheckBox.setChecked(!isChecked);
            if (isChecked) {
                payType = PayType.ALIPAY;
            }
        } else if (buttonView.equals(weixinCheckBox)) {
            alipayCheckBox.setChecked(!isChecked);
            if (isChecked) {
                payType = PayType.WEIXINPAY;
            }
        }
    }
}
