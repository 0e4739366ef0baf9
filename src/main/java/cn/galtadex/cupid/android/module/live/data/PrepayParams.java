/*
 * Every field is a String, counts and prices included, so numbers are held as text and any
 * conversion happens where the object is filled. A field that is never set stays null.
 */
package cn.galtadex.cupid.android.module.live.data;

/**
 * 预支付参数. PayManager fills it from the pay page's order and LiveApi.prepay sends it as the
 * form of the prepay request.
 */
public class PrepayParams {
    /**
     * 金币数
     */
    public String coinCount;
    /**
     * 赠送金币数
     */
    public String giftCoinCount;
    /**
     * 价格
     */
    public String price;
    public String shopId;
    public String roomId;
    /**
     * 订单类型; "4" is an order for a product, which also sends productId.
     */
    public String orderType;
    /**
     * 支付方式, the PayHandler's code.
     */
    public String payType;
    public String productId;
}
