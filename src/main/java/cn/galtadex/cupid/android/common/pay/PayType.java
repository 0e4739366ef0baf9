/*
 * Selects which PayHandler PayManager.pay builds for the order.
 */
package cn.galtadex.cupid.android.common.pay;

public enum PayType {
    ALIPAY, WEIXINPAY
}
