/*
 * Gson-mapped base data for a room, with helpers that supply defaults for missing values.
 * getPlayTime turns 0 into 30. The uid helpers scan agoraUids for direction 1 or 2, return the
 * first match, and return 0 when the list is null or has no match. getFirstProductPic returns the
 * first picture URL, or an empty string when the list is null or empty.
 */
package cn.galtadex.cupid.android.module.live.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 房间基础信息
 */
public class RoomBaseInfo implements Serializable {
    /**
     * RoomId
     */
    @SerializedName("roomId")
    public String roomId;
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
    /**
     * 游戏时长，为0时使用默认值30
     */
    @SerializedName("playTime")
    public int playTime;
    /**
     * 用户余额
     */
    @SerializedName("userBalanceCoin")
    public int userBalanceCoin;
    /**
     * 声网UID列表
     */
    @SerializedName("agoraUids")
    public List<AgoraUidInfo> agoraUids;

    public int getPlayTime() {
        return playTime == 0 ? 30 : playTime;
    }

    public int getFirstUid() {
        return getUidByDirection(1);
    }

    public int getSecondUid() {
        return getUidByDirection(2);
    }

    private int getUidByDirection(int direction) {
        if (agoraUids != null) {
            for (AgoraUidInfo info : agoraUids) {
                // The first entry with a matching direction wins. Later duplicates for the same
                // direction are never reached.
                if (info.direction == direction) {
                    return info.uid;
                }
            }
        }
        return 0;
    }

    public String getFirstProductPic() {
        return productPicUrls != null && productPicUrls.size() > 0 ? productPicUrls.get(0) : "";
    }
}
