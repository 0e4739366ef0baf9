package cn.galtadex.cupid.android.module.live.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 房间摘要信息
 */
public class RoomSummary implements Serializable{
    /**
     * RoomId
     */
    @SerializedName("roomId")
    public String roomId;
    /**
     * 房间状态
     */
    @SerializedName("status")
    public int status;
    /**
     * 产品名称
     */
    @SerializedName("productName")
    public String productName;
    /**
     * 奖品图片列表
     */
    @SerializedName("productPicUrl")
    public List<String> productPicUrls;
    /**
     * 价格
     */
    @SerializedName("unitCoin")
    public int unitCoin;
}
