package cn.galtadex.cupid.android.common.pay;

import cn.galtadex.cupid.android.module.live.data.PayOrder;

/**
 * One implementation per PayType. PayManager creates one for each payment.
 */
public interface PayHandler {
    /**
     * Receives the order returned by the prepay request.
     */
    public void pay(PayOrder payInfo);

    /**
     * Code placed in PrepayParams.payType before prepay is called.
     */
    public String getPayType();
}
