package cn.galtadex.cupid.android.module.live.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 中奖记录
 */
public class WinRecord implements Serializable{
    /**
     * 昵称
     */
    @SerializedName("nickName")
    public String nickName;

    /**
     * 奖品名称
     */
    @SerializedName("productName")
    public String productName;

    /**
     * 中奖时间
     */
    @SerializedName("winTime")
    public String winTime;
}
