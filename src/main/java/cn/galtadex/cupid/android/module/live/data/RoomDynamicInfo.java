package cn.galtadex.cupid.android.module.live.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 动态信息
 */
public class RoomDynamicInfo implements Serializable{
    /**
     * 签名key
     */
    @SerializedName("signKey")
    public String signKey;
    /**
     * 图片地址列表
     */
    @SerializedName("picUrls")
    public List<String> picUrls;
    /**
     * 房间人数
     */
    @SerializedName("memberCount")
    public int memberCount;
    /**
     * 抓中次数
     */
    @SerializedName("catchCount")
    public int catchCount;
}
