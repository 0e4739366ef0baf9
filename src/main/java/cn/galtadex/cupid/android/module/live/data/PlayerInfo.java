package cn.galtadex.cupid.android.module.live.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 玩家信息
 */
public class PlayerInfo implements Serializable {
    /**
     * 昵称
     */
    @SerializedName("nickName")
    public String nickName;
    /**
     * 头像
     */
    @SerializedName("headimgurl")
    public String headImgUrl;
    /**
     * 时间描述
     */
    @SerializedName("timeDesc")
    public String timeDesc;
    /**
     * 游戏视频的地址
     */
    @SerializedName("gameVideoUrl")
    public String gameVideoUrl;
}
