package cn.galtadex.cupid.android.module.live.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 购币商品信息
 */
public class CoinProduct implements Serializable {
    /**
     * 购币数量
     */
    @SerializedName("coinnum")
    public int coinNum;
    /**
     * 赠送数量
     */
    @SerializedName("presentCoinNum")
    public int presentCoinNum;
    /**
     * 金额
     */
    @SerializedName("price")
    public String price;
}
