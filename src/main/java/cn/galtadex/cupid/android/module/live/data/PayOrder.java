package cn.galtadex.cupid.android.module.live.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * PayOrder
 * 订单信息
 */
public class PayOrder implements Serializable{
    /**
     * 订单号
     */
    @SerializedName("orderId")
    public String orderId;

    /**
     * 应用ID
     */
    @SerializedName("appId")
    public String appId;

    /**
     * 商户号
     */
    @SerializedName("partnerId")
    public String partnerId;

    /**
     * 预支付ID
     */
    @SerializedName("prepayId")
    public String prepayId;

    /**
     * package值
     */
    @SerializedName("packageValue")
    public String packageValue;

    /**
     * 随机字符串
     */
    @SerializedName("nonceStr")
    public String nonceStr;

    /**
     * 时间戳
     */
    @SerializedName("timeStamp")
    public String timeStamp;

    /**
     * 签名
     */
    @SerializedName("sign")
    public String sign;

    /**
     * 支付宝支付表单
     */
    @SerializedName("aliPayForm")
    public String aliPayForm;
}
