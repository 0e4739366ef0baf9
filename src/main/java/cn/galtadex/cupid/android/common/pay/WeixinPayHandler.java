/*
 * Builds a WeChat PayReq from the PayOrder the prepay call returned and hands it to the app's
 * shared IWXAPI. Nothing in this class receives the payment result.
 */
package cn.galtadex.cupid.android.common.pay;

import cn.galtadex.cupid.android.App;
import cn.galtadex.cupid.android.module.live.data.PayOrder;
import cn.galtadex.cupid.android.utils.ToastUtils;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public class WeixinPayHandler implements PayHandler {
    @Override
    public void pay(PayOrder payInfo) {
        ToastUtils.showToast("正在前往微信支付...");
        IWXAPI wxApi = App.getInstance().getWxApi();
        // Every request field is copied unchanged from the server's order; the client computes
        // none of them.
        PayReq request = new PayReq();
        request.appId = payInfo.appId;
        request.partnerId = payInfo.partnerId;
        request.prepayId = payInfo.prepayId;
        request.packageValue = payInfo.packageValue;
        request.nonceStr = payInfo.nonceStr;
        request.timeStamp = payInfo.timeStamp;
        request.sign = payInfo.sign;
        wxApi.sendReq(request);
    }

    /**
     * Sent as PrepayParams.payType for WeChat orders.
     */
    @Override
    public String getPayType() {
        return "5";
    }
}
